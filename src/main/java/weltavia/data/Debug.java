package weltavia.data;

/**
Trace of the agents.
*/
public class Debug {

	/**
	 * Prints who, id and text, as "client 1: sent".
	 */
	public static void say( String who, int id, String text) {
		System.out.println( who + " " + id + ": " + text);
	}
}
