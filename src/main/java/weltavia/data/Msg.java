/*
 * Holds every field a negotiation step may need in one serializable message, so each agent fills
 * the parts it uses and sends it inside a pkt. Sending copies it through Java serialization, so
 * every field type, Hp included, must be serializable. The copy constructor gives each address a
 * new Hp, so changing a copy's host or port leaves the original alone.
 */
package weltavia.data;

import weltavia.util.Hp;

import java.io.Serializable;

/**
The message that agents exchange while they negotiate.
*/
public class Msg implements Serializable {

	public int serviceId;
	public int amount;
	public int transactionId;
	public long requestId;
	public int negotiationId;
	public int timespan;
	public int n;
	public int veredict;
	public int allocationresult;
	public int money;
	public int moneyC;
	public int moneyR;
	public int offered_moneyC;
	public int offered_moneyR;
	public int offered_moneySC;
	public int offered_moneyC_to_SC;
	public int offered_moneySC_to_C;
	public int offered_moneySC_to_R;
	public boolean doPayDues;
	public boolean doInvokeService;

	/**
	 * Addresses start as host 0 port 0 rather than null, so reading h or p on a fresh message does
	 * not fail; only the hp array starts null.
	 */
	public Hp _hp = new Hp( 0L, 0);
	public Hp hpClient = new Hp( 0L, 0);
	public Hp locationId = new Hp( 0L, 0);
	public Hp serviceprovider = new Hp( 0L, 0);
	public Hp servicecopyId = new Hp( 0L, 0);
	public Hp resource = new Hp( 0L, 0);
	public Hp hp[];

	public Msg() {
	}

	/** Copies every field, each address into an Hp of its own. */
	public Msg( Msg m) {
		serviceId = m.serviceId;
		amount = m.amount;
		transactionId = m.transactionId;
		requestId = m.requestId;
		negotiationId = m.negotiationId;
		timespan = m.timespan;
		n = m.n;
		veredict = m.veredict;
		allocationresult = m.allocationresult;
		money = m.money;
		moneyC = m.moneyC;
		moneyR = m.moneyR;
		offered_moneyC = m.offered_moneyC;
		offered_moneyR = m.offered_moneyR;
		offered_moneySC = m.offered_moneySC;
		offered_moneyC_to_SC = m.offered_moneyC_to_SC;
		offered_moneySC_to_C = m.offered_moneySC_to_C;
		offered_moneySC_to_R = m.offered_moneySC_to_R;
		doPayDues = m.doPayDues;
		doInvokeService = m.doInvokeService;

		// Two fields that share one Hp in m, as MarketTest's request sets resource and hpClient,
		// get separate Hp objects here.
		_hp = copy( m._hp);
		hpClient = copy( m.hpClient);
		locationId = copy( m.locationId);
		serviceprovider = copy( m.serviceprovider);
		servicecopyId = copy( m.servicecopyId);
		resource = copy( m.resource);
		if( m.hp != null) {
			hp = new Hp[m.hp.length];
			for( int i = 0; i < hp.length; i++)
				hp[i] = copy( m.hp[i]);
		}
	}

	static Hp copy( Hp h) {
		return h == null ? null : new Hp( h.h, h.p);
	}
}
