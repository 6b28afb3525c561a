package weltavia.source;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import drcl.comp.Port;
import drcl.inet.application.Network;
import org.junit.jupiter.api.Test;
import weltavia.data.pkt;

import java.util.ArrayList;
import java.util.List;

class MarketTest {

	/** An agent that also keeps every packet it receives. */
	static class Recording extends Agent_Source {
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

	Network network = new Network();
	Recording client = new Recording( network, 1, 9);
	Recording servicecopies[] = {
		new Recording( network, 2, 12), new Recording( network, 3, 8), new Recording( network, 4, 10)};

	void demand( int money) {
		client.setKnownServiceCopies( 3, new long[] { 2, 3, 4});
		client.service_Demand( 10, 3, 1, 0, money);
	}

	@Test
	void clientBuysFromTheCheapestServiceCopy() {
		demand( 20);
		network.run( 1);

		assertEquals( 3, client.transactionStatusC_SC.get( 1));
		assertEquals( 10, servicecopies[0].SCBWUnits);
		assertEquals( 7, servicecopies[1].SCBWUnits);
		assertEquals( 10, servicecopies[2].SCBWUnits);
		for( Recording sc : servicecopies)
			assertEquals( 10, sc.got.get( 0).type);
		assertEquals( 19, servicecopies[1].got.get( 1).type);
		assertEquals( 13, client.got.get( 3).type);
	}

	@Test
	void clientOfferingNoMoreThanTheCostIsRefused() {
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
		network.run( 1.9);
		assertEquals( 7, servicecopies[1].SCBWUnits);
		network.run();
		assertEquals( 10, servicecopies[1].SCBWUnits);
	}
}
