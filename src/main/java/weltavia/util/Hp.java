package weltavia.util;

import java.io.Serializable;

/**
The address of an agent: host address and port.
*/
public class Hp implements Serializable {

	/**
	 * Public and mutable, so Msg copies build new Hps.
	 */
	public long h;
	public int p;

	public Hp( long h, int p) {
		this.h = h;
		this.p = p;
	}
}
