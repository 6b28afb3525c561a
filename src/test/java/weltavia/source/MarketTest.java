/*
 * Runs negotiations between agents on a simulated network and checks the packets each receives and
 * the units and money left. A client at 1, service copies at 2 to 4 priced 12, 8 and 10, and
 * resources at 5 to 7 priced 11, 13 and 10 share port 101. demand starts a client purchase of 3
 * units, request sends a resources request straight to copy 2, and network.run delivers packets
 * and timers in time order.
 */
package weltavia.source;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import drcl.comp.Port;
import drcl.inet.application.Network;
import org.junit.jupiter.api.Test;
import weltavia.data.Msg;
import weltavia.data.pkt;
import weltavia.util.Hp;

import java.util.ArrayList;
import java.util.List;

class MarketTest {

	/** An agent that also keeps every packet it receives. */
	static class Recording extends Agent_Source {
		/**
		 * Records each packet before the agent handles it, so got keeps arrival order; the content
		 * is the receiver's own deserialized copy.
		 */
		List<pkt> got = new ArrayList<>();

		Recording( Network network, long address, int price) {
			super( "agent" + address);
			setHP( address, 101);
			setPrice( price);
			network.attach( this, address, 101);
		}

		public void dataArriveAtDownPort( Object data, Port p) {
			got.add( (pkt) getContent( data));
			super.dataArriveAtDownPort( data, p);
		}
	}

	/**
	 * JUnit creates a fresh instance per test, so each test starts with a new network, empty got
	 * lists and starting units.
	 */
	Network network = new Network();
	Recording client = new Recording( network, 1, 9);
	Recording servicecopies[] = {
		new Recording( network, 2, 12), new Recording( network, 3, 8), new Recording( network, 4, 10)};

	Recording resources[] = {
		new Recording( network, 5, 11), new Recording( network, 6, 13), new Recording( network, 7, 10)};

	{
		// Only copy 2, the one request sends to, knows resources 5, 6 and 7.
		servicecopies[0].setKnownResources( 3, new long[] { 5, 6, 7});
	}

	/** The client asks the first service copy for resources (16) and the network runs. */
	void request( int offer) {
		Msg m = new Msg();
		m.serviceId = 10;
		m.amount = 3;
		m.transactionId = 2;
		m.offered_moneyC = offer;
		m.offered_moneySC_to_R = offer;
		m.hpClient = new Hp( 1, 101);
		m.resource = m.hpClient;	// one Hp, as service_Demand sets them
		client.goMsg_Dest( 16, m, new Hp( 2, 101));
		network.run();
	}

	void demand( int money) {
		client.setKnownServiceCopies( 3, new long[] { 2, 3, 4});
		client.service_Demand( 10, 3, 1, 0, money);
	}

	@Test
	void clientBuysFromTheCheapestServiceCopy() {
		demand( 20);
		// Running only to time 1 leaves later timers pending, such as the one that gives bandwidth
		// back.
		network.run( 1);

		assertEquals( 3, client.transactionStatusC_SC.get( 1));
		assertEquals( 10, servicecopies[0].SCBWUnits);
		// Only copy 3, the cheapest at 8, loses the 3 units: 10 - 3 = 7.
		assertEquals( 7, servicecopies[1].SCBWUnits);
		assertEquals( 10, servicecopies[2].SCBWUnits);
		for( Recording sc : servicecopies)
			assertEquals( 10, sc.got.get( 0).type);
		assertEquals( 19, servicecopies[1].got.get( 1).type);
		assertEquals( 13, client.got.get( 3).type);
	}

	@Test
	void clientOfferingNoMoreThanTheCostIsRefused() {
		// An offer of 0 sends nothing and leaves no status; 5, below every price, ends with status
		// -1 and no units taken.
		demand( 0);
		network.run();
		assertNull( client.transactionStatusC_SC.get( 1));
		for( Recording sc : servicecopies)
			assertTrue( sc.got.isEmpty());

		demand( 5);
		network.run();
		assertEquals( -1, client.transactionStatusC_SC.get( 1));
		for( Recording sc : servicecopies)
			assertEquals( 10, sc.SCBWUnits);
	}

	@Test
	void acceptedBandwidthIsGivenBackWhenItsTimerRunsOut() {
		demand( 20);
		// The bandwidth timer falls after 1.9, so the units are still taken then and come back
		// once the queue empties.
		network.run( 1.9);
		assertEquals( 7, servicecopies[1].SCBWUnits);
		network.run();
		assertEquals( 10, servicecopies[1].SCBWUnits);
	}

	@Test
	void serviceCopyBuysFromTheCheapestResourceForAClient() {
		request( 20);

		assertEquals( 3, servicecopies[0].transactionStatusSC_RES.get( 2));
		for( Recording r : resources)
			assertEquals( 2, r.got.get( 0).type);
		assertEquals( 3, resources[2].got.get( 1).type);
		// Only resource 7, the cheapest at 10, gives up units: 100 - 3 = 97.
		assertEquals( 97, resources[2].StorageResourceUnits);
		assertEquals( 100, resources[0].StorageResourceUnits);
		assertEquals( 100, resources[1].StorageResourceUnits);
		pkt offer = client.got.get( 0);
		assertEquals( 11, offer.type);
		assertEquals( 7, offer.msg.resource.h);
	}

	@Test
	void resourcesRefuseAnOfferOfNineOrLess() {
		// 9 is below every resource price, so each resource gets only the request and the client
		// gets no offer.
		request( 9);

		assertEquals( -1, servicecopies[0].transactionStatusSC_RES.get( 2));
		for( Recording r : resources) {
			assertEquals( 1, r.got.size());
			assertEquals( 100, r.StorageResourceUnits);
		}
		assertTrue( client.got.isEmpty());
	}

	@Test
	void clientTakesTheOfferAndTheServiceCopySettlesIt() {
		request( 20);

		assertEquals( 12, servicecopies[0].got.get( 5).type);
		assertEquals( 13, client.got.get( 1).type);
		assertEquals( 9, client.got.get( 3).type);
		assertEquals( 4, resources[2].got.get( 2).type);
		assertEquals( 14, resources[2].got.get( 3).type);
		// Copy 2 pays resource 7 its price of 10, not the 20 offered.
		assertEquals( -10, servicecopies[0].money_balanceSC);
		assertEquals( 10, resources[2].money_balanceR);
	}

	@Test
	void anAcceptThatIsRefusedEndsTheNegotiation() {
		// One unit is fewer than the 3 asked, so the cheapest copy cannot deliver; resource 7 with
		// 1 storage unit fails the same way.
		servicecopies[1].SCBWUnits = 1;
		demand( 20);
		network.run( 1);
		assertEquals( -1, client.transactionStatusC_SC.get( 1));

		resources[2].StorageResourceUnits = 1;
		request( 20);
		assertEquals( -1, servicecopies[0].transactionStatusSC_RES.get( 2));
	}

	@Test
	void clientProvidedAServiceWithDuesPaysTheServiceCopy() {
		Msg m = new Msg();
		m.doPayDues = true;
		m.offered_moneyC = 15;
		m.servicecopyId = new Hp( 2, 101);
		// The client pays the 15 offered to copy 2, named in servicecopyId, while copy 3 gains
		// nothing.
		resources[0].goMsg_Dest( 9, m, new Hp( 1, 101));
		network.run();

		assertEquals( 5, servicecopies[0].got.get( 0).type);
		assertEquals( -15, client.money_balanceC);
		assertEquals( 15, servicecopies[0].money_balanceSC);
		assertEquals( 0, servicecopies[1].money_balanceSC);
	}

	@Test
	void informMakesTheClientCallForProposalsFromTheListedServiceCopies() {
		client.service_Demand( 10, 3, 1, 0, 20);
		Msg inform = new Msg();
		inform.transactionId = 1;
		inform.amount = 3;
		inform.offered_moneyC = 20;
		inform.hp = new Hp[] { new Hp( 2, 101), new Hp( 3, 101), new Hp( 4, 101)};
		inform.n = 2;
		resources[0].goMsg_Dest( 6, inform, new Hp( 1, 101));
		network.run();

		// With n = 2 only the first two listed copies get a call, each with requestId 1; the later
		// inform with n = 1 reaches only copy 2.
		for( int i = 0; i < 2; i++) {
			assertEquals( 10, servicecopies[i].got.get( 0).type);
			assertEquals( 1, servicecopies[i].got.get( 0).msg.requestId);
		}
		assertTrue( servicecopies[2].got.isEmpty());
		assertEquals( 20, client.got.get( 1).type);
		assertEquals( 20, client.got.get( 2).type);

		inform.n = 1;
		resources[0].goMsg_Dest( 6, inform, new Hp( 1, 101));
		network.run();
		assertEquals( 2, servicecopies[0].got.size());
		assertEquals( 1, servicecopies[1].got.size());
	}

	@Test
	void localBandwidthAllocationAnswersWithItsVerdict() {
		Recording sc = servicecopies[0];
		// With itself as its only known resource, copy 2 gets an answer carrying its own address 2
		// and its own price 12.
		sc.setKnownResources( 1, new long[] { 2});
		Msg allocation = new Msg();
		allocation.transactionId = 2;
		allocation.requestId = 2;
		// This packet is queued before request runs the network, so it is the first one resource 5
		// gets.
		sc.goMsg_Dest( 17, allocation, new Hp( 5, 101));
		request( 20);

		assertEquals( 17, resources[0].got.get( 0).type);
		pkt answer = null;
		for( pkt p : sc.got)
			if( answer == null && p.type == 7)
				answer = p;
		assertEquals( 1, answer.msg.allocationresult);
		assertEquals( 2, answer.msg._hp.h);
		assertEquals( 1, answer.msg.veredict);
		assertEquals( 12, answer.msg.offered_moneyR);
		assertEquals( 3, sc.transactionStatusSC_RES.get( 2));
	}
}
