/*
 * Negotiates prices and reserves capacity for service requests over SUDP, with one agent able to
 * act as client, service copy and resource, and dispatches each incoming packet on its numeric
 * type code. A client demand sends calls for proposals (type 10) to every known service copy,
 * which reserve bandwidth and answer with type 20. Once every known copy has accepted, the client
 * accepts the cheapest. A service copy runs the same round with its known resources (types 2, 7,
 * 3, 8), then approves, invoices and pays them. Per-transaction state (1 negotiating, 2 offer
 * sent, 3 confirmed, -1 refused) and answer counters live in maps shared by these handlers. Known
 * peers must be set before any round starts, because every loop and every completion check uses
 * those counts.
 */
package weltavia.source;

import weltavia.data.Debug;
import weltavia.data.Msg;
import weltavia.data.pkt;
import weltavia.data.resourceData;
import weltavia.learning.Strategy;
import weltavia.learning.stdea.Genotype;
import weltavia.util.Hp;
import weltavia.util.IntCounter;

import drcl.comp.Port;
import drcl.inet.application.SUDPApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/** 
The class of agent that dwells in an agent platform and implements task logic.
*/

public class Agent_Source extends SUDPApplication implements ICom {

	/**
	 * Own address (h) and port (p), written into the sender field of outgoing messages; setHP
	 * changes this one object in place, so anything already holding a reference to it sees the new
	 * values.
	 */
	Hp LOCALHP = new Hp(0L, 101);
	/**
	 * Client balance, lowered by each payment made in doProvideService_Resource; it starts at 0
	 * and may go negative.
	 */
	int money_balanceC = 0;

	// State definition for state machine.

	public static final int NEGOTIATING = 1;
	/**
	 * States 2 (offer sent to the chosen peer), 3 (confirmed) and -1 (refused) appear as literals
	 * in the handlers below.
	 */
	public static final int IDLE = 0;

	/**
	 * Bounds both known-peer arrays and the hp array built in service_Demand; a count above 100
	 * passed to the setters throws ArrayIndexOutOfBoundsException.
	 */
	final int MAX = 100;

	/**
	 * Only the first knownServiceCopiesNum entries count; later slots are ignored by every loop.
	 */
	long knownServiceCopies[] = new long[MAX];

	int knownServiceCopiesNum = 0;

	/**
	 * Client-side state per transaction id, keyed by Integer; handlers read it without a null
	 * check, so a transaction must be registered here before answers arrive.
	 */
	Map transactionStatusC_SC = new HashMap();
	Map offerC_SC = new HashMap();
	/**
	 * One counter per open transaction; it is removed as soon as the count reaches the number of
	 * known peers.
	 */
	Map answerServiceCopiesCounters = new HashMap();
	Map servicecopiesHps = new HashMap();
	/**
	 * Holds a Vector under the Integer transaction id and Integer price offers under Long copy
	 * addresses; HashMap keeps the two apart because Integer and Long keys are never equal.
	 */
	Map servicecopies = new HashMap();

	/**
	 * Resource income, raised by each type-14 payment in doPayment_ServiceCopy.
	 */
	int money_balanceR = 0;
	/**
	 * Price quoted on acceptance by both the service-copy and the resource handlers.
	 */
	int default_price = 9;

	int numberOfStorageResourceUnits=100;
	int numberOfBWResourceUnits=100;
	/**
	 * Free storage units; doAccept_ServiceCopy subtracts each accepted amount and refuses any
	 * request that would take the count below 0.
	 */
	int StorageResourceUnits=numberOfStorageResourceUnits;
	int BWResourceUnits=numberOfBWResourceUnits;

	/**
	 * Storage reservations keyed by the requester's address, each with status 1 (reserved) or 2
	 * (accepted).
	 */
	private Map StorageReservedServiceId = new HashMap();
	private Map BWReservedServiceId = new HashMap();

	int money_balanceSC = 0;

	final int LOCAL_ServiceId = 10;
	int SCStorageRequirements = 5;
	int initialNumberOfSCBWUnits = 10;
	/**
	 * Free bandwidth at the service copy; doAccept_Client subtracts from it and
	 * deallocate_SCBWResource adds the amount back when its timer fires.
	 */
	int SCBWUnits=initialNumberOfSCBWUnits;

	/**
	 * Bandwidth reservations keyed by transaction id: created with status 1 by doAllocateBW, set
	 * to 2 on acceptance, and removed on deallocation.
	 */
	private Map SCBWReservedTransactionId = new HashMap();

	/**
	 * Service-copy state per transaction while negotiating with resources, opened by
	 * doRequestResource_Client.
	 */
	Map transactionStatusSC_RES = new HashMap();
	Map offerSC_RES = new HashMap();

	Map transactionStatusSC_CL = new HashMap();
	Map offerSC_CL = new HashMap();

	/**
	 * Resource price offers keyed by the resource address as a Long.
	 */
	Map resources = new HashMap();

	/**
	 * Written over the chosen peer's price entry once an offer has been sent to that peer.
	 */
	static int MAX_VALUE = 100000;

	static int number_of_resources;
	/**
	 * An incoming client offer must be strictly above service_cost + service_margin: with 5 and 0,
	 * an offer of 6 is accepted and 5 is refused.
	 */
	int service_cost = 5, service_margin = 0;

	/**
	 * Chosen resource per request, keyed requestId*100 + serviceId (requestId 7, serviceId 3 gives
	 * 703); keys stay distinct only for serviceId 0..99.
	 */
	Map resourceHps = new HashMap();
	Map answerResourcesCounters = new HashMap();

	long knownResources[] = new long[MAX];
	int knownResourcesNum = 0;

	/**
	 * Built with a six-gene genotype; nothing in this class reads it except getStrategy.
	 */
	Strategy strategy = new Strategy( new Genotype( 6));
	/** Constructs an agent with no name.
	*/
	public Agent_Source() {
	}

	/** Constructs an agent with a name.
		@param n name of the agent
		@see drcl.comp.Component
	*/
	public Agent_Source( String n) {
		super( n);
	}

	/** Sets the resource owner's id
		*/
	public void setHP( long h, int p) {
		// Changes the shared LOCALHP object in place rather than replacing it.
		LOCALHP.h = h;
		LOCALHP.p = p;
	}

	public void setPrice( int p) {
		default_price = p;
	}
	public int getPrice() {
		return default_price;
	}

	public Strategy getStrategy() {
		return strategy;
	}

	/**
	 * For each of the first num addresses, stores an already accepted (status 2) storage entry on
	 * port 101 and records the address as a known service copy. It replaces knownServiceCopiesNum,
	 * so a later setKnownServiceCopies overrides the list; num may not exceed SC.length or MAX.
	 */
	public void setInitialServiceCopiesatResource(int num,long SC[]) {
	
		for (int i = 0; i < num; i++) {
			resourceData MData = new resourceData();
			MData.status = 2;
			MData.hp = new Hp(SC[i], 101);
			Long MapKey = new Long(MData.hp.h);
			StorageReservedServiceId.put(MapKey, MData);
			Debug.say("IsetKnownSC", 0, "mapkey= " +MapKey.intValue());
    		knownServiceCopies[i] = SC[i];
    		Debug.say("IsetKnownSC", 0, "knownServiceCopies[i]= " +knownServiceCopies[i]);
		}
		knownServiceCopiesNum = num;
    	Debug.say("IsetKnownSC", 0, "knownServiceCopiesNum =" +knownServiceCopiesNum );
	}


	public void setKnownResources( int num, long values[]) {

		// Slots past num keep older values, but every loop stops at knownResourcesNum.
		for( int i = 0; i < num; i++)
		knownResources[i] = values[i];
		knownResourcesNum = num;
	}

	public void setKnownServiceCopies( int num, long values[]) {

		for( int i = 0; i < num; i++)
		knownServiceCopies[i] = values[i];
		knownServiceCopiesNum = num;
	}

	/**
	When a data arrives, this method is called.
	@param data the data
	@param p    the port the data arrived at
	*/
	public void dataArriveAtDownPort( Object data, Port p) {
		// Unwraps the pkt from the transport envelope; a payload of any other type throws
		// ClassCastException.
		pkt res = (pkt) getContent( data);
		Debug.say( "agent", res.type, " do ^");


		// A zero sender address means the sender did not fill it in, so the transport peer address
		// and port are used, letting replies reach the real sender.
		if( res.msg._hp.h == 0) {
			res.msg._hp.h = getPeerAddress( data);
			res.msg._hp.p = getPeerPort( data);
		}

		// Each type code has its own if; a packet has a single type, so at most one handler runs.
		if( res.type == 2) {
			doCfp_ServiceCopy( res.msg);
		}

		if( res.type == 10) {
			doCfpC_Client( res.msg);
		}

		if( res.type == 7) {
			doCfpAnswer_Resource( res.msg);
		}

		if( res.type == 20) {
			doCfpCAnswer_ServiceCopy( res.msg);
		}

		if( res.type == 3) {
			doAccept_ServiceCopy( res.msg);
		}

		if( res.type == 19) {
			doAccept_Client( res.msg);
		}

		if( res.type == 8) {
			doConfirm_Resource( res.msg);
		}

		if( res.type == 13) {
			doConfirm_Servicecopy( res.msg);
		}

		if( res.type == 17) {
			doBWAllocation_LocalServiceCopy( res.msg);
		}

		if( res.type == 18) {
			doAnswerBWAllocation_LocalResource( res.msg);
		}

		if( res.type == 4) {
			doApproveProvideService_ServiceCopy( res.msg);
		}

		if( res.type == 14) {
			doPayment_ServiceCopy( res.msg);
		}

		if( res.type == 16) {
			doRequestResource_Client( res.msg);
		}

		// The comparison with LOCALHP.h keeps the agent from answering, as type 12, an offer that
		// it sent itself.
		if( res.type == 11 && res.msg._hp.h != LOCALHP.h) { // an offer from a service copy: answer it
			goMsg_Dest( 12, res.msg, res.msg._hp);
		}

		if( res.type == 12) {
			doAnswerC_Client( res.msg);
		}

		if( res.type == 5) {
			doPayment_Client( res.msg);
		}

		if( res.type == 6) {
			doInform_Resource( res.msg);
		}
		
		if( res.type == 9) {
			doProvideService_Resource( res.msg);
		}
	}

	
	/**
	 * Every outgoing message passes through here: the type code and message are wrapped in a pkt
	 * and sent to host h.h on port h.p.
	 */
	public void goMsg_Dest( int type, Msg m, Hp h) {
		Debug.say( "agent", type, " go v");
		sendmsg( new pkt( type, m), 100, h.h, h.p);
	}

	/**
	 * Builds a call for proposals in which client, location, provider, copy and resource all point
	 * at this agent. With mC of 0 or less nothing is registered or sent. The state, counter and
	 * price are stored before any request goes out, so answers that arrive during the loop find
	 * them.
	 */
	public void service_Demand( int svcId, int amount, int transactionId, int timespan, int mC) {
		Msg m = new Msg();
		m.serviceId = svcId;
		m.amount = amount;
		m._hp = LOCALHP;
		m.timespan = timespan;
		m.moneyC = mC;
		m.offered_moneyC = mC;
		m.hpClient = LOCALHP;
		m.transactionId = transactionId;
		m.locationId = LOCALHP;
		m.serviceprovider = LOCALHP;
		m.servicecopyId = LOCALHP;
		m.resource = LOCALHP;
		m.hp = new Hp[MAX];
		m.doPayDues = false;

		if( mC > 0) {
			Integer reqId = new Integer( m.transactionId);
			Vector servicecopyList = new Vector( MAX);
			servicecopies.put( reqId, servicecopyList);
			IntCounter counter = new IntCounter();
			answerServiceCopiesCounters.put( reqId, counter);

			Integer state = new Integer( NEGOTIATING);
			transactionStatusC_SC.put( reqId, state);

			Integer price = new Integer( mC);

			offerC_SC.put( reqId, price);

			Debug.say( "service_Demand ", 0, " 1111");

			// One type-10 request per known service copy; the round ends only after all
			// knownServiceCopiesNum of them have answered.
			for( int i = 0; i < knownServiceCopiesNum; i++) {

				Debug.say( "service_Demand ", 0, " knownServiceCopies[i]= " + knownServiceCopies[i]);
				{
					requestService( knownServiceCopies[i], m);
					Debug.say( "service_Demand ", 0, " 2222");
				}
			}
		}

	}

	public void requestService( long id, Msg m) {
		// Works on a copy, so the sender field set for one destination does not change the
		// template shared by the loop in service_Demand.
		Msg msgR = new Msg( m);
		Debug.say( "requestServices  ", 0, " 6666");
		// Peers are always addressed on port 101.
		Hp h = new Hp( id, 101);
		msgR._hp = LOCALHP;
		goMsg_Dest( 10, msgR, h);
	}

	/**
	 * Forwards the request as type 10 to the first n addresses in m.hp, tagging each copy with its
	 * index as negotiationId (n = 3 sends to hp[0..2] with ids 0, 1, 2). When n is 0 the loop
	 * sends nothing; when n is 1 only hp[0] is used.
	 */
	public void doInform_Resource( Msg m) {
		Msg msgR = new Msg( m);
		msgR.requestId = LOCALHP.h;
		msgR.moneyR = 8;
		msgR._hp = LOCALHP;
		debug( "id=" + msgR.serviceId + ", amount=" + msgR.amount + ", n=" + msgR.n);

		if( msgR.n != 1) {
			for( int i = 0; i < m.n; i++) {
				msgR.negotiationId = i;
				debug( "Sending to nth servicecopy =" + m.hp[i].h + ",. Id from client: " + msgR.requestId);
				goMsg_Dest( 10, msgR, m.hp[i]);
			}
		}
		else {
			msgR.negotiationId = 0; // negotiating with the first servicecopy only
			debug( "Sending to first servicecopy " + msgR.hp[0].h + "  "
					+ msgR.hp[0].h + ",. Id from client = : " + msgR.requestId);
			goMsg_Dest( 10, msgR, msgR.hp[0]);
		}
	}

	/**
	 * Client handling of a service copy's answer (type 20). Each acceptance stores that copy's
	 * price and increments the counter. When the count equals knownServiceCopiesNum, the cheapest
	 * copy gets a type-19 accept and the state moves to 2. Example: three copies quoting 9, 7 and
	 * 9 lead to the 7 being accepted after the third answer.
	 */
	public void doCfpCAnswer_ServiceCopy( Msg m) {

		Msg msgR = new Msg( m);

		msgR._hp = LOCALHP;

		Integer transactionkey = new Integer( m.transactionId);
		Long servicecopykey = new Long( m._hp.h);

		Integer servicePrice = new Integer( m.offered_moneySC);
		Debug.say( "client", 0,
				"Client doCfpAnswer_ServiceCopy servicePrice= " + servicePrice.intValue() + " money= "
						+ m.offered_moneyR);

		// Throws NullPointerException if service_Demand did not register this transaction id.
		Integer stateValue = (Integer) transactionStatusC_SC.get( transactionkey);

		Debug.say( "client", 0, "Statevalue= " + stateValue.intValue() + " transactionkey= "
				+ msgR.transactionId);

		if( stateValue.intValue() == 3) {
		}

		if( stateValue.intValue() == -1) {
		}

		if( stateValue.intValue() == 2) {

		}

		// Only the negotiating state is handled; answers arriving in state 2, 3 or -1 are dropped.
		if( stateValue.intValue() == NEGOTIATING) { /* In negotiation with service copies*/

			if( m.veredict == 1) {
				Debug.say( "servicecopy", 0, "Statevalue= " + stateValue.intValue()
						+ "  Veredict Resource= " + m.veredict);

				servicecopies.put( servicecopykey, servicePrice);

				IntCounter answerCounter = (IntCounter) answerServiceCopiesCounters.get( transactionkey);

				synchronized( answerCounter) {
					answerCounter.inc();
				}

				Debug.say( "servicecopy", 0, "ServiceCopy doCfpAnswer_Resource answerCounter="
						+ answerCounter.get() + ", reqId: " + msgR.requestId);

				// Counts every answer, so the accept goes out only after the last known copy has
				// replied.
				if( answerCounter.get() == knownServiceCopiesNum) {
					answerServiceCopiesCounters.remove( transactionkey);

					Long selected_servicecopy = new Long(
							select_cheapest_servicecopy( servicecopies));
					Integer final_price = (Integer) servicecopies.get( selected_servicecopy);

					servicecopies.remove( selected_servicecopy);
					// Overwrites the chosen copy's entry after the selection.
					servicecopies.put( selected_servicecopy, new Long( MAX_VALUE));

					Hp servicecopyHp = new Hp( selected_servicecopy, 101);


					// Stored under requestId*100 + serviceId, the same key scheme used by
					// resourceHps.
					servicecopiesHps.put( new Long( m.requestId * 100 + m.serviceId), servicecopies);

					msgR._hp = LOCALHP;
					msgR.money = final_price.intValue();
					msgR.offered_moneyC_to_SC = final_price.intValue();
					msgR.veredict = 1;

					debug( "Client " + msgR._hp.h + " offer to servicecopy "
							+ selected_servicecopy.longValue() + " for svcId=" + msgR.serviceId
							+ ", amount=" + msgR.amount + ", money=" + msgR.money + ", VEREDICT="
							+ msgR.veredict);

					Integer confirm_state = new Integer( 2);
					transactionStatusC_SC.put( transactionkey, confirm_state);

					goMsg_Dest( 19, msgR, servicecopyHp);

				}
			}
			// A refusal still increments the counter but marks the whole transaction -1, so every
			// later answer falls outside the negotiating branch.
			if( m.veredict == -1) {
				IntCounter answerCounter = (IntCounter) answerServiceCopiesCounters.get( transactionkey);

				synchronized( answerCounter) {
					answerCounter.inc();
				}

				Integer confirm_state = new Integer( -1);
				transactionStatusC_SC.put( transactionkey, confirm_state);
			}

			if( m.veredict == 2) {
			}

		}
	}

	/**
	 * Linear scan over the known copies in array order; a strict less-than keeps the earlier copy
	 * on ties, so offers 9, 7, 7 select the second. Every known copy needs an Integer entry in the
	 * map, or the cast or the unboxing throws.
	 */
	long select_cheapest_servicecopy( Map servicecopies) {
		long best_servicecopy = knownServiceCopies[0];
		int best_offer = ((Integer) servicecopies.get( new Long( best_servicecopy))).intValue();
		for( int i = 1; i < knownServiceCopiesNum; i++) {
			Integer offer = (Integer) servicecopies.get( new Long( knownServiceCopies[i]));

			if( offer.intValue() < best_offer) {
				best_offer = offer.intValue();
				best_servicecopy = knownServiceCopies[i];
			}
		}
		Debug.say( "client", 0, "Client select_cheapest_servicecopy final selected= " + best_servicecopy
				+ "  Price= " + best_offer);
		return best_servicecopy;
	}

	/**
	 * Client handling of a type-13 confirmation. An acceptance marks the transaction confirmed (3)
	 * and sends the offer on as type 11, with resource set to the confirming copy. Any other
	 * verdict is counted as one more answer, with the price recorded.
	 */
	public void doConfirm_Servicecopy( Msg m) {
		Msg msgRsc = new Msg( m);
		Msg msgC = new Msg( m);
		msgRsc._hp = LOCALHP;
		msgC._hp = LOCALHP;

		Long servicecopykey = new Long( m._hp.h);

		if( m.veredict == 1) {
			Integer transactionkey = new Integer( msgRsc.transactionId);
			Integer state = new Integer( 3);
			transactionStatusC_SC.put( transactionkey, state);

			// The price passed on is the client's own original offer.
			msgC.offered_moneySC_to_C = msgC.offered_moneyC;
			msgC.resource.h = servicecopykey.longValue();
			msgC.resource.p = msgC._hp.p;

			//reuse the field to carry extra info
			msgC.veredict = 2;

			Hp clientHp = new Hp( m.hpClient.h, 101);
			debug( "ServiceCopy " + msgC._hp.h + " offer to client " + msgC.hpClient.h
					+ " for svcId=" + msgC.serviceId + ", amount=" + msgC.amount + ", money="
					+ msgC.offered_moneySC_to_C + ", VEREDICT=" + msgC.veredict);

			goMsg_Dest( 11, msgC, clientHp);

		}

		else {
			Long servicecopyId = new Long( m._hp.h);
			Integer transactionkey = new Integer( msgRsc.transactionId);
			Integer price = new Integer( m.money);

			resources.put( servicecopyId, price);

			IntCounter answerCounter = (IntCounter) answerServiceCopiesCounters.get( transactionkey);
			if( answerCounter == null) { // all answers were counted when the offer went out: the refusal ends it
				transactionStatusC_SC.put( transactionkey, new Integer( -1));
				return;
			}

			synchronized( answerCounter) {
				answerCounter.inc();
			}

			Debug.say( "servicecopy", 0, "ServiceCopy doCfpAnswer_Resource answerCounter="
					+ answerCounter.get() + ", reqId: " + msgRsc.requestId);

			// Compares against the number of known resources, not the number of known copies.
			if( answerCounter.get() == knownResourcesNum) {
				answerServiceCopiesCounters.remove( transactionkey);

				Hp servicecopyHp = new Hp( servicecopykey, 101);

				resourceHps.put( new Long( m.requestId * 100 + msgRsc.serviceId), servicecopyHp);

				msgRsc._hp = LOCALHP;
				msgRsc.money = m.offered_moneyR;
				msgRsc.veredict = 1;
				Debug.say( "servicecopy", 0, "doConfirm_Resource: ERROR: NO ACCEPT SEND FROM RESOURCE");

				goMsg_Dest( 3, msgRsc, servicecopyHp);

			}

		}

	}

	// Client side: once the service is provided, pays the service copy if dues are owed.
	public void doProvideService_Resource( Msg m) {
		Msg msgR = new Msg( m);
		msgR._hp = LOCALHP;

		debug( "client " + msgR._hp.h + ", msg.doPayDues= " + m.doPayDues + " to SC: "
				+ m.servicecopyId.h);

		// Pays only when doPayDues is set; the type-9 message from
		// doApproveProvideService_ServiceCopy clears it, so that path pays nothing.
		if (m.doPayDues) {
			money_balanceC -= m.offered_moneyC;
			debug( "client " + LOCALHP.h + ": has money_balanceC: "
					+ money_balanceC);

			msgR._hp = LOCALHP;
			debug( "(doProvideService_Resource) to " + msgR.servicecopyId.h
					+ ", pay: " + msgR.offered_moneyC);
			debug( "(doProvideService_Resource) client" + msgR.hpClient.h
					+ ", money_balanceC: " + money_balanceC);
			// The type-5 payment is handled by doPayment_Client, which adds the same
			// offered_moneyC to the receiver's balance.
			goMsg_Dest( 5, msgR,msgR.servicecopyId);
		}
	}

	/**
	 * Resource answer (type 7) to a service copy's call for proposals. An offer strictly above 9
	 * is accepted at default_price, so 10 is accepted and 9 refused; zero or negative offers are
	 * refused with a fixed quote of 9 instead of default_price.
	 */
	public void doCfp_ServiceCopy( Msg m) {
		Msg msgR = new Msg( m);
		msgR.requestId = LOCALHP.h;
		msgR._hp = LOCALHP;

		debug( "ServiceCopy (" + m._hp.h + "," + m._hp.p + ") tries to request resources for serviceId="
				+ msgR.serviceId + ",amount=" + msgR.amount + ",res.offered_moneySC_to_R= " + msgR.offered_moneySC_to_R
				+ ", TransactionId: " + msgR.transactionId);

		if( msgR.offered_moneySC_to_R > 0) {
			if( msgR.offered_moneySC_to_R > 9) {
				msgR.veredict = 1;
				msgR.offered_moneyR = default_price;
			}
			else {
				msgR.veredict = -1;
				msgR.offered_moneyR = default_price;
			}
		}
		else {
			msgR.veredict = -1;
			msgR.offered_moneyR = 9; //default price.
		}

		// Storage is reserved only when accepting; the return value is always 1 and changes
		// nothing.
		if( msgR.veredict == 1 && doAllocateStorage( m) == 1) { // reserve storage for the requesting service copy
		}

		debug( "RESOURCE " + msgR._hp.h + " Veredict = " + msgR.veredict + ",  offered money="
				+ msgR.offered_moneyR);
		goMsg_Dest( 7, msgR, m._hp);
	}

	/**
	Reserves storage at the RESOURCE end for the requesting service copy.
	@param m the request message
	@return always 1
	*/
	public int doAllocateStorage( Msg m) {
		Msg msgR = new Msg( m);

		debug( "Resource doStoragellocation: svcId: " + msgR.serviceId + ", client: "
				+ m.requestId + ", amount: " + m.amount + ", offeredmoney: " + m.offered_moneyR + "\n");

		resourceData MData = new resourceData();
		MData.status = 1;
		MData.money = msgR.offered_moneyR;
		MData.amount = msgR.amount;
		MData.serviceId = msgR.serviceId;
		MData.hp = m._hp;

		// doRequestResource_Client sets requestId to the service copy's own address, so this key
		// matches the sender address that doAccept_ServiceCopy later looks up.
		Long MapKey = new Long( m.requestId);

		StorageReservedServiceId.put( MapKey, MData);

		return 1;
	}

	/**
	Reserves BW at the RESOURCE end and answers the sender with the allocation result.
	@param m the request message
	*/
	public void doBWAllocation_LocalServiceCopy( Msg m) {
		Msg msgR = new Msg( m);
		Msg msgR2 = new Msg( m);

		debug( "Resource doBWAllocation_LocalServiceCopy: svcId: " + msgR.serviceId + ", client: "
				+ m.requestId + ", amount: " + m.amount + ", offeredmoney: " + m.offered_moneyR + "\n");

		resourceData MData = new resourceData();
		MData.status = 1;
		MData.money = msgR.offered_moneyR;
		MData.amount = msgR.amount;
		MData.serviceId = msgR.serviceId;
		MData.hp = m._hp;

		// Keyed by requestId; a second request with the same id replaces the earlier reservation.
		Long MapKey = new Long( m.requestId);
		BWReservedServiceId.put( MapKey, MData);

		// Reports success without checking BWResourceUnits.
		msgR2.allocationresult = 1;
		goMsg_Dest( 18, msgR2, m._hp);

	}

	/**
	Resource side: allocates storage units for an accepted offer and confirms to the service copy.
	@param m   the accept message
	*/
	public void doAccept_ServiceCopy( Msg m) {

		Msg msgR = new Msg( m);
		msgR._hp = LOCALHP;

		debug( "id=" + msgR.serviceId + ", amount=" + msgR.amount + ", money=" + msgR.money
				+ ", veredict=" + msgR.veredict);
		Debug.say( " doAccept_ServiceCopy ", 0, "hpClient.h= " + msgR.hpClient.h
				+ " hpClient.p= " + msgR.hpClient.p);

		if( m.veredict == 1) {
			// Accepts only if the amount fits: 100 free units and an amount of 30 leave 70, while
			// an amount of 101 is refused.
			if( StorageResourceUnits - msgR.amount >= 0) {
				Long MapKey = new Long( m._hp.h);

				// Needs an earlier reservation under the sender's address, from doAllocateStorage
				// or setInitialServiceCopiesatResource; without one MData is null and the next
				// line throws.
				resourceData MData = (resourceData) StorageReservedServiceId.get( MapKey);

				MData.status = 2;

				// The same entry object is now stored in both the storage and the bandwidth maps,
				// so a change through one map shows in the other.
				BWReservedServiceId.put( MapKey, MData);

				StorageResourceUnits = StorageResourceUnits - msgR.amount;

				msgR.veredict = 1;
			}
			else {
				msgR.veredict = -1;
			}
		}
		else if( m.veredict == -1) {

		}
		debug( "resourceUnits left in resource:" + msgR._hp.h + " : " + StorageResourceUnits
				+ ", res.veredict: " + msgR.veredict);

		// The type-8 reply goes out for every verdict; a -1 from the sender is passed back
		// unchanged.
		goMsg_Dest( 8, msgR, m._hp);
	}

	/**
	Service copy side: allocates BW units for the client and confirms.
	@param m   the accept message
	*/
	public void doAccept_Client( Msg m) {

		Msg msgR = new Msg( m);

		msgR._hp = LOCALHP;

		Debug.say( " doAccept_Client ", 0,
				"hpClient.h= " + msgR.hpClient.h + " hpClient.p= " + msgR.hpClient.p);

		debug( "serviceid=" + msgR.serviceId + ",transactionId=" + msgR.transactionId + ", amount="
				+ msgR.amount + ", money=" + msgR.money + ", veredict=" + msgR.veredict);

		if( m.veredict == 1) {
			// Example: with 10 free units, an amount of 4 leaves 6 until the release timer returns
			// the 4.
			if( SCBWUnits - msgR.amount >= 0) {
				//check for remaining bw units
				Long MapKey = new Long( msgR.transactionId);

				// The reservation must have been created by doAllocateBW for this transaction id;
				// otherwise MData is null and the next line throws.
				resourceData MData = (resourceData) SCBWReservedTransactionId.get( MapKey);

				MData.status = 2;

				SCBWReservedTransactionId.put( MapKey, MData);

				SCBWUnits = SCBWUnits - msgR.amount;

				// The release fires 2 time units after acceptance, through timeout and
				// deallocate_SCBWResource.
				deallocationSCBWTimer(msgR.transactionId, 2);
				
				msgR.veredict = 1;
			}
			else {
				msgR.veredict = -1;
			}
		}
		else if( m.veredict == -1) {

		}
		debug( "resourceUnits left in resource:" + msgR._hp.h + " : " + SCBWUnits
				+ ", res.veredict: " + msgR.veredict);

		// The type-13 reply reaches doConfirm_Servicecopy on the client, whatever the verdict.
		goMsg_Dest( 13, msgR, m._hp);
	}

	/**
	Resource side: starts providing the service to the client once the service copy approves it.
	@param m   the approval message
	*/
	public void doApproveProvideService_ServiceCopy( Msg m) {

		Msg msgR = new Msg( m);

		// doAnswerC_Client sets doInvokeService on the type-4 message it sends here.
		if( msgR.doInvokeService) {
			msgR._hp = LOCALHP;
			msgR.doPayDues = false;
			msgR.serviceprovider = m._hp;
			msgR.servicecopyId = m._hp;

			debug( "SC spends " + m.offered_moneySC_to_R
					+ " money in providing Service to client: " + msgR.hpClient.h
					+ ", money_balanceR:  " + money_balanceR);

			// The type-9 message reaches doProvideService_Resource on the client, with doPayDues
			// cleared.
			goMsg_Dest( 9, msgR, m.hpClient);
		}
	}

	/**
	Resource side: receives the payment from the service copy.
	@param m   the payment message
	*/
	public void doPayment_ServiceCopy( Msg m) {

		Debug.say( "doPayment_ServiceCopy in Resource", 0, "localhp=  " + LOCALHP.h);

		// Adds the amount from any sender; nothing ties it to an earlier reservation.
		money_balanceR += m.offered_moneySC_to_R;

		Debug.say( "22doPayment_ServiceCopy in Resource", 0, "localhp=  " + LOCALHP.h);
	}

	/**
	 * Called once per known resource, each call with its own copy of the message, as type 2 on
	 * port 101.
	 */
	public void requestResource( long id, Msg m) {
		Msg msgR = new Msg( m);
		Hp resourceHp = new Hp( id, 101);
		msgR._hp = LOCALHP;
		goMsg_Dest( 2, msgR, resourceHp);
	}

	/**
	 * Same scan as select_cheapest_servicecopy over the known resources: strict less-than, the
	 * first one wins ties, and every known resource needs an Integer entry.
	 */
	long select_cheapest_resource( Map resources) {
		long best_resource = knownResources[0];
		int best_offer = ((Integer) resources.get( new Long( best_resource))).intValue();
		for( int i = 1; i < knownResourcesNum; i++) {
			Integer offer = (Integer) resources.get( new Long( knownResources[i]));

			if( offer.intValue() < best_offer) {
				best_offer = offer.intValue();
				best_resource = knownResources[i];
			}
		}
		Debug.say( "servicecopy", 0, "ServiceCopy select_cheapest_resource final selected= "
				+ best_resource + "  Price= " + best_offer);
		return best_resource;
	}

	/**
	 * Service-copy counterpart of doCfpCAnswer_ServiceCopy for resource answers (type 7). It
	 * collects accepted prices until all knownResourcesNum resources have answered, then sends
	 * type 3 to the cheapest and sets the state to 2. Example: quotes 9, 8 and 12 select the 8.
	 */
	public void doCfpAnswer_Resource( Msg m) {
		Msg msgR = new Msg( m);
		msgR._hp = LOCALHP;

		Integer transactionkey = new Integer( m.transactionId);
		Long resourcekey = new Long( m._hp.h);

		Integer resourcePrice = new Integer( m.offered_moneyR);

		Debug.say( "servicecopy", 0, "ServiceCopy doCfpAnswer_Resource resourcePrice= "
				+ resourcePrice.intValue() + " money= " + m.offered_moneyR);

		// Throws NullPointerException unless doRequestResource_Client opened this transaction.
		Integer stateValue = (Integer) transactionStatusSC_RES.get( transactionkey);

		Debug.say( "servicecopyxx", 0, "Statevalue= " + stateValue.intValue() + " transactionkey= "
				+ msgR.transactionId);

		if( stateValue.intValue() == 3) {
		}

		if( stateValue.intValue() == -1) {
		}

		if( stateValue.intValue() == 2) {

		}

		if( stateValue.intValue() == NEGOTIATING) { /* In negotiation with Resources*/

			if( m.veredict == 1) {
				Debug.say( "servicecopy", 0, "Statevalue= " + stateValue.intValue()
						+ "  Veredict Resource= " + m.veredict);
				resources.put( resourcekey, resourcePrice);

				IntCounter answerCounter = (IntCounter) answerResourcesCounters.get( transactionkey);

				synchronized( answerCounter) {
					answerCounter.inc();
				}

				Debug.say( "servicecopy", 0, "ServiceCopy doCfpAnswer_Resource answerCounter="
						+ answerCounter.get() + ", reqId: " + msgR.requestId);

				if( answerCounter.get() == knownResourcesNum) {
					answerResourcesCounters.remove( transactionkey);

					Long selected_resource = new Long( select_cheapest_resource( resources));
					Integer final_price = (Integer) resources.get( selected_resource);

					resources.remove( selected_resource);
					resources.put( selected_resource, new Long( MAX_VALUE));

					Hp resourceHp = new Hp( selected_resource, 101);

					// Recorded so that doAnswerC_Client can find the chosen resource under
					// requestId*100 + serviceId.
					resourceHps.put( new Long( m.requestId * 100 + m.serviceId), resourceHp);

					msgR._hp = LOCALHP;
					msgR.money = final_price.intValue();
					msgR.offered_moneySC_to_R = final_price.intValue();
					msgR.veredict = 1;

					debug( "ServiceCopy " + msgR._hp.h + " offer to resource "
							+ selected_resource.longValue() + " for svcId=" + msgR.serviceId
							+ ", amount=" + msgR.amount + ", money=" + msgR.money + ", VEREDICT="
							+ msgR.veredict);

					Integer confirm_state = new Integer( 2);
					transactionStatusSC_RES.put( transactionkey, confirm_state);

					// The type-3 accept is handled by doAccept_ServiceCopy at the resource, which
					// answers with type 8.
					goMsg_Dest( 3, msgR, resourceHp);

				}
			}
			// One refusal marks the transaction -1, and later answers for it are ignored.
			if( m.veredict == -1) {
				IntCounter answerCounter = (IntCounter) answerResourcesCounters.get( transactionkey);

				synchronized( answerCounter) {
					answerCounter.inc();
				}

				Integer confirm_state = new Integer( -1);
				transactionStatusSC_RES.put( transactionkey, confirm_state);
			}

			if( m.veredict == 2) {
			}

		}
	}

	/**
	 * Service-copy handling of a resource's type-8 confirmation. An acceptance sets the state to 3
	 * and offers the service to the client as type 11, with resource set to the confirming
	 * resource and the client's own offer as the price. Any other verdict is counted as another
	 * answer.
	 */
	public void doConfirm_Resource( Msg m) {
		Msg msgRsc = new Msg( m);
		Msg msgC = new Msg( m);
		msgRsc._hp = LOCALHP;
		msgC._hp = LOCALHP;

		Long resourcekey = new Long( m._hp.h);

		if( m.veredict == 1) {
			Integer transactionkey = new Integer( msgRsc.transactionId);
			Integer state = new Integer( 3);
			transactionStatusSC_RES.put( transactionkey, state);

			msgC.offered_moneySC_to_C = msgC.offered_moneyC;
			msgC.resource.h = resourcekey.longValue();
			msgC.resource.p = msgC._hp.p;

			//reuse the field to carry extra info
			msgC.veredict = 2;

			// The client address is taken from hpClient, and the port is always 101.
			Hp clientHp = new Hp( m.hpClient.h, 101);
			debug( "ServiceCopy " + msgC._hp.h + " offer to client " + msgC.hpClient.h
					+ " for svcId=" + msgC.serviceId + ", amount=" + msgC.amount + ", money="
					+ msgC.offered_moneySC_to_C + ", VEREDICT=" + msgC.veredict);

			goMsg_Dest( 11, msgC, clientHp);

		}

		else {
			Long resourceId = new Long( m._hp.h);
			Integer transactionkey = new Integer( msgRsc.transactionId);
			Integer price = new Integer( m.money);

			resources.put( resourceId, price);

			IntCounter answerCounter = (IntCounter) answerResourcesCounters.get( transactionkey);
			// The counter was already removed when the round closed, so a late refusal ends the
			// transaction.
			if( answerCounter == null) { // all answers were counted when the offer went out: the refusal ends it
				transactionStatusSC_RES.put( transactionkey, new Integer( -1));
				return;
			}

			synchronized( answerCounter) {
				answerCounter.inc();
			}

			Debug.say( "servicecopy", 0, "ServiceCopy doCfpAnswer_Resource answerCounter="
					+ answerCounter.get() + ", reqId: " + msgRsc.requestId);

			if( answerCounter.get() == knownResourcesNum) {
				answerResourcesCounters.remove( transactionkey);

				Hp resourceHp = new Hp( resourcekey, 101);

				resourceHps.put( new Long( m.requestId * 100 + msgRsc.serviceId), resourceHp);

				msgRsc._hp = LOCALHP;
				msgRsc.money = m.offered_moneyR;
				msgRsc.veredict = 1;
				Debug.say( "servicecopy", 0, "doConfirm_Resource: ERROR: NO ACCEPT SEND FROM RESOURCE");

				goMsg_Dest( 3, msgRsc, resourceHp);

			}

		}

	}

	/**
	 * Service-copy answer (type 20) to a client's call for proposals: bandwidth is reserved for
	 * this transaction only on acceptance.
	 */
	public void doCfpC_Client( Msg m) {
		Msg msgR = new Msg( m);

		msgR.requestId = LOCALHP.h;
		msgR._hp = LOCALHP;

		debug( "Client (" + m._hp.h + "," + m._hp.p + ") tries to request resources for serviceId="
				+ msgR.serviceId + ",amount=" + msgR.amount + ",res.offered_moneyC= " + msgR.offered_moneyC
				+ ", TransactionId: " + msgR.transactionId);

		// Uses a strict comparison with the cost plus margin, so an offer exactly equal to it is
		// refused.
		if( msgR.offered_moneyC > service_cost + service_margin ) {
			msgR.veredict = 1;
			msgR.offered_moneySC = default_price;
		}
		else {
			msgR.veredict = -1;
			// Refusals quote a fixed 9, acceptances quote default_price.
			msgR.offered_moneySC = 9; //default price.
		}

		if( msgR.veredict == 1 && doAllocateBW( m) == 1) {
		}

		debug( "SC " + msgR._hp.h + " Veredict = " + msgR.veredict + ",  offered money="
				+ msgR.offered_moneySC);

		goMsg_Dest( 20, msgR, m._hp);

	}

	/**
	Reserves Bandwidth at the Service Copy end, keyed by transaction id.
	@param m the request message
	@return always 1
	*/
	public int doAllocateBW( Msg m) {
		Msg msgR = new Msg( m);

		debug( "Resource doBWAllocation: svcId: " + msgR.serviceId + ", client: "
				+ m.requestId + ", amount: " + m.amount + ", offeredmoney: " + m.offered_moneyR + "\n");

		resourceData MData = new resourceData();
		MData.status = 1;
		MData.money = msgR.offered_moneyC;
		MData.amount = msgR.amount;
		MData.serviceId = msgR.serviceId;
		MData.hp = m._hp;

		Long MapKey = new Long( m.transactionId);

		SCBWReservedTransactionId.put( MapKey, MData);

		debug( "SC allocated resources for client=" + msgR.requestId + ",amount=" + msgR.amount
				+ ",res.offered_moneyC_to_SC= " + msgR.offered_moneyC + ", TransactionId: "
				+ msgR.transactionId);
		return 1;
	}

	/**
	Answers the CFP depending on whether BW was allocated at the RESOURCE end.
	@param m the allocation answer
	*/
	public void doAnswerBWAllocation_LocalResource( Msg m) {
		Msg msgR = new Msg( m);
		Msg msgR2 = new Msg( m);

		if( msgR.allocationresult == 1) {
			msgR2.veredict = 1;
			msgR2.offered_moneyR = default_price;

			debug( "RESOURCE " + msgR2._hp.h + " Veredict = " + msgR2.veredict
					+ ",  offered money=" + msgR2.offered_moneyR);

			goMsg_Dest( 7, msgR2, m._hp);

		}
		else {
			msgR2.veredict = -1;
			msgR2.offered_moneyR = default_price;

			debug( "RESOURCE " + msgR2._hp.h + " Veredict = " + msgR2.veredict
					+ ",  offered money=" + msgR2.offered_moneyR);

			goMsg_Dest( 7, msgR2, m._hp);
		}

	}

	/**
	 * Service-copy handling of the client's type-12 answer. The client gets a type-13
	 * confirmation, with verdict 1 only if its verdict was 1 or 2 and the price is at least 9, and
	 * -1 with price 9 otherwise. The resource is then sent a type-4 approval and a type-14
	 * payment, whatever that verdict was.
	 */
	public void doAnswerC_Client( Msg m) {
		Msg msgC = new Msg( m);
		Msg msgSC = new Msg( m);
		Msg paymentR = new Msg( m);

		// Must match the key written in doCfpAnswer_Resource; if no resource is stored under it,
		// resourceHp is null and the debug lines below throw.
		long transactionkey = m.requestId * 100 + m.serviceId;
		Hp resourceHp = (Hp) resourceHps.get( new Long( transactionkey));

		msgC._hp = LOCALHP;

		debug( "Servicecopy doAnswerC_Client: svcId: " + msgC.serviceId + ", client: "
				+ m.requestId + ", amount: " + m.amount + ", veredict: " + m.veredict
				+ "\n");

		if( (m.veredict == 1 || m.veredict == 2) && m.offered_moneySC_to_C >= 9) {
			msgC.veredict = 1;

		}
		else {
			msgC.offered_moneyC = 9;
			msgC.veredict = -1;

		}

		msgC.doInvokeService = false;
		msgC.serviceprovider = LOCALHP;

		Debug.say( "Confirm Msg to client", 0, "client.h= " + msgC.hpClient.h
				+ " client.p= " + msgC.hpClient.p);

		goMsg_Dest( 13, msgC, msgC.hpClient);

		msgSC._hp = LOCALHP;
		msgSC.doInvokeService = true;
		// The resource receives the price it accepted in the type-3 round.
		msgSC.money = msgSC.offered_moneySC_to_R;

		debug( "SERVICECOPY: ApproveProvideService: SvcId: " + msgC.serviceId + ", reqId: "
				+ msgC.requestId);
		debug( "    resource=(" + resourceHp.h + "," + resourceHp.p + ")");
		Debug.say( " ApproveProvideService Msg to resource", 0, "resource.h= "
				+ msgC.resource.h + " resource.p= " + msgC.resource.p);

		// inform the resource that it can start providing the service
		goMsg_Dest( 4, msgSC, msgC.resource);

		paymentR._hp = LOCALHP;
		// The payment amount is this copy's money field, taken from the incoming message, not the
		// value set on msgSC.
		money_balanceSC -= paymentR.money;

		Debug.say( "PayDues  Msg to resource", 0, "resource.h= " + msgC.resource.h
				+ " resource.p= " + msgC.resource.p);

		debug( "ServiceCopy " + LOCALHP.h + ": pay to Resource" + resourceHp.h + ": " + paymentR.money
				+ ", money_balanceSC: " + money_balanceSC);

		//service payment
		goMsg_Dest( 14, paymentR, msgC.resource);
	}

	public void doPayment_Client( Msg m) {

		Msg msgR = new Msg( m);
		// Credits the client's offered amount, the same value that doProvideService_Resource takes
		// off the client's balance.
		money_balanceSC += msgR.offered_moneyC;
		debug( "servicecopy " + LOCALHP.h + ": received from Client" + msgR._hp.h
				+ ": " + msgR.offered_moneyC + ", money_balanceSC: " + money_balanceSC);

	}

	/**
	 * Opens a resource round for a transaction: the state and counter are stored before any
	 * request goes out. requestId is set to this copy's address, so the resources key their
	 * storage reservations by it.
	 */
	public void doRequestResource_Client( Msg m) {

		Msg msgR = new Msg( m);
		Integer reqId = new Integer( m.transactionId);
		transactionStatusSC_RES.put( reqId, new Integer( NEGOTIATING));
		answerResourcesCounters.put( reqId, new IntCounter());
		msgR.requestId = LOCALHP.h;

		for( int i = 0; i < knownResourcesNum; i++)
			requestResource( knownResources[i], msgR);
	}

	protected synchronized void timeout( Object evt) {
		int transactionId = ((TM_EVT) evt).resourceid;
		double resourcetime = ((TM_EVT) evt).timeout;

		debug( "agent " + transactionId + ": timeout  " + resourcetime);
		// A NaN time drops the event without rescheduling it.
		if( Double.isNaN( resourcetime)) {
			return;
		}

		// An event delivered before its stored time is scheduled again for that time instead of
		// being handled early.
		if( resourcetime > getTime()) {
			// not due yet, reschedule
			setTimeoutAt( evt, resourcetime);
			return;
		}

		switch( ((TM_EVT) evt).type) {
		case 0:
			// Only type 0, the bandwidth release, has a handler; other event types are ignored.
			deallocate_SCBWResource( transactionId);
			break;
		default:
			break;
		}
	}

	protected void deallocationSCBWTimer( int transactionId, double resourcetime) {

		// An absolute deadline: at time 5 with a delay of 2, the event fires at 7.
		double timeTimeout = getTime() + resourcetime;
		Object timeout = new TM_EVT( 0, transactionId, timeTimeout);

		debug( "servicecopy " + this + ": timeout set at  " + timeTimeout);

		setTimeoutAt( timeout, timeTimeout);
	}

	protected synchronized void deallocate_SCBWResource( int id) {
		Long MapKey = new Long( id);

		// A second release for the same id finds no entry and throws, because the first release
		// removed it.
		resourceData MData = (resourceData) SCBWReservedTransactionId.get( MapKey);

		// Returns exactly the amount subtracted in doAccept_Client, so the free count goes back to
		// its earlier value.
		SCBWUnits += MData.amount;

		SCBWReservedTransactionId.remove( MapKey);

		debug( "resourceUnits: " + SCBWUnits);
	}


}
