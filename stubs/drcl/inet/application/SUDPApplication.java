/*
 * Stand-in for J-Sim's SUDPApplication (J-Sim is the host, a network simulator
 * that no registry serves). Written from Agent_Source's calls: an application
 * attached to a Network at an address and port, that sends and receives
 * datagrams and sets timers on the network's clock.
 */
package drcl.inet.application;

import drcl.comp.Port;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SUDPApplication {

	String name;
	Network network;
	long address;
	int port;

	public SUDPApplication() {
		this( "application");
	}

	public SUDPApplication( String name) {
		this.name = name;
	}

	/** Called when a datagram arrives; getContent( data) gives what was sent. */
	protected void dataArriveAtDownPort( Object data, Port p) {
	}

	/** Called when the clock reaches the time of a timer set with setTimeoutAt. */
	protected void timeout( Object evt) {
	}

	/** Sends a copy of the data, as it is now, to the application at that address and port. */
	protected void sendmsg( Object data, long size, long toAddress, int toPort) {
		Datagram d = new Datagram( copy( data), address, port);
		network.at( network.time, () -> {
			SUDPApplication to = network.apps.get( toAddress + ":" + toPort);
			if( to != null)
				to.dataArriveAtDownPort( d, null);
		});
	}

	protected Object getContent( Object data) {
		return ((Datagram) data).content;
	}

	protected long getPeerAddress( Object data) {
		return ((Datagram) data).address;
	}

	protected int getPeerPort( Object data) {
		return ((Datagram) data).port;
	}

	protected double getTime() {
		return network.time;
	}

	protected void setTimeoutAt( Object evt, double time) {
		network.at( time, () -> timeout( evt));
	}

	protected void debug( String text) {
		System.out.println( getTime() + " " + name + ": " + text);
	}

	static Object copy( Object data) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try( ObjectOutputStream out = new ObjectOutputStream( bytes)) {
				out.writeObject( data);
			}
			return new ObjectInputStream( new ByteArrayInputStream( bytes.toByteArray())).readObject();
		}
		catch( IOException | ClassNotFoundException e) {
			throw new IllegalArgumentException( "cannot send " + data, e);
		}
	}

	record Datagram( Object content, long address, int port) {
	}
}
