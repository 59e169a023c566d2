package app.mathutil;

/**
 * Makes the order ids ("bid") of payment requests: the time in milliseconds and a counter, so each
 * call gives a new id.
 */
public final class OrderIdGenerator {
	private static int counter;

	public static Text newId() {
		counter++;
		return new Text(System.currentTimeMillis() + "" + counter);
	}
}
