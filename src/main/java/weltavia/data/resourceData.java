package weltavia.data;

import weltavia.util.Hp;

/**
A reservation of resource units for a requester.
*/
public class resourceData {

	public int status;
	public int money;
	public int amount;
	public int serviceId;
	/**
	 * The requester the units are held for; null until set.
	 */
	public Hp hp;
}
