import drcl.inet.application.Network;
import weltavia.data.Msg;
import weltavia.source.Agent_Source;
import weltavia.util.Hp;

/**
Does the part of a J-Sim script: a client buys a service from the cheapest of
three service copies, then asks the first one for resources, which it buys
from the cheapest of three resources. Run after the build with
	java -cp target/classes examples/Simulation.java [amount money]
*/
public class Simulation {

	public static void main( String args[]) {
		// Give both arguments or neither: a single argument is ignored and the defaults 3 and 20
		// hold.
		int amount = args.length > 1 ? Integer.parseInt( args[0]) : 3;
		int money = args.length > 1 ? Integer.parseInt( args[1]) : 20;
		Network network = new Network();

		Distributed_Client client = new Distributed_Client( "client");
		attach( network, client, 1, 9);

		long resources[] = { 5, 6, 7};
		int resourcePrices[] = { 11, 13, 10};
		for( int i = 0; i < resources.length; i++)
			attach( network, new Agent_Source( "resource" + resources[i]), resources[i], resourcePrices[i]);

		long servicecopies[] = { 2, 3, 4};
		int prices[] = { 12, 8, 10};
		// Service copies are priced 12, 8 and 10, so the client buys from address 3.
		for( int i = 0; i < servicecopies.length; i++) {
			Agent_Source sc = new Agent_Source( "servicecopy" + servicecopies[i]);
			attach( network, sc, servicecopies[i], prices[i]);
			sc.setKnownResources( resources.length, resources);
		}
		client.setKnownServiceCopies( servicecopies.length, servicecopies);

		client.service_Demand( 10, amount, 1, 0, money);
		// Runs until no event is left, so the purchase ends before the resource request starts.
		network.run();

		Msg request = new Msg();
		request.serviceId = 10;
		request.amount = amount;
		request.transactionId = 2;
		request.offered_moneyC = money;
		request.offered_moneySC_to_R = money;
		request.hpClient = new Hp( 1, 101);
		// Type 16 asks address 2 for resources; it buys from resource 7, the cheapest at 10.
		client.goMsg_Dest( 16, request, new Hp( servicecopies[0], 101));
		network.run();
	}

	static void attach( Network network, Agent_Source agent, long address, int price) {
		agent.setPrice( price);
		agent.setHP( address, 101);
		network.attach( agent, address, 101);
	}
}
