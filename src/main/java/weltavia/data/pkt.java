package weltavia.data;

import java.io.Serializable;

/**
A packet between agents: the message type and the message.
*/
public class pkt implements Serializable {

	/**
	 * Selects how the receiver handles msg; 16, for one, asks for resources.
	 */
	public int type;
	public Msg msg;

	public pkt( int type, Msg msg) {
		this.type = type;
		this.msg = msg;
	}
}
