/*
 * Stand-in for the J-Sim host (a network simulator that no registry serves):
 * one simulated clock and one queue of events in time order, in the order they
 * were scheduled within one time. A J-Sim script would attach the components
 * and run the simulation; here the caller does.
 */
package drcl.inet.application;

import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;

public class Network {

	double time = 0;
	long scheduled = 0;
	final PriorityQueue<Event> events = new PriorityQueue<>();
	final Map<String, SUDPApplication> apps = new HashMap<>();

	/** Attaches an application at an address and port; datagrams sent there reach it. */
	public void attach( SUDPApplication app, long address, int port) {
		app.network = this;
		app.address = address;
		app.port = port;
		apps.put( address + ":" + port, app);
	}

	/** Runs the events until none is left. */
	public void run() {
		run( Double.POSITIVE_INFINITY);
	}

	/** Runs the events due up to the given time, then sets the clock to it. */
	public void run( double until) {
		while( !events.isEmpty() && events.peek().time <= until) {
			Event e = events.poll();
			time = e.time;
			e.action.run();
		}
		if( until > time && until != Double.POSITIVE_INFINITY)
			time = until;
	}

	void at( double t, Runnable action) {
		events.add( new Event( t, scheduled++, action));
	}

	record Event( double time, long order, Runnable action) implements Comparable<Event> {
		public int compareTo( Event o) {
			return time != o.time ? Double.compare( time, o.time) : Long.compare( order, o.order);
		}
	}
}
