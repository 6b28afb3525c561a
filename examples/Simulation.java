import drcl.inet.application.Network;
import weltavia.source.Agent_Source;

/**
Does the part of a J-Sim script: a client buys a service from the cheapest of
three service copies. Run after the build with
	java -cp target/classes examples/Simulation.java [amount money]
*/
public class Simulation {

	public static void main( String args[]) {
		int amount = args.length > 1 ? Integer.parseInt( args[0]) : 3;
		int money = args.length > 1 ? Integer.parseInt( args[1]) : 20;
		Network network = new Network();

		Distributed_Client client = new Distributed_Client( "client");
		client.setHP( 1, 101);
		network.attach( client, 1, 101);

		long servicecopies[] = { 2, 3, 4};
		int prices[] = { 12, 8, 10};
		for( int i = 0; i < servicecopies.length; i++) {
			Agent_Source sc = new Agent_Source( "servicecopy" + servicecopies[i]);
			sc.setPrice( prices[i]);
			sc.setHP( servicecopies[i], 101);
			network.attach( sc, servicecopies[i], 101);
		}
		client.setKnownServiceCopies( servicecopies.length, servicecopies);

		client.service_Demand( 10, amount, 1, 0, money);
		network.run();
	}
}
