package weltavia.util;

/**
A counter of answers.
*/
public class IntCounter {

	int value = 0;

	public void inc() {
		// Wraps to a negative value past Integer.MAX_VALUE.
		value++;
	}

	public int get() {
		return value;
	}
}
