package app.mathutil;

/**
 * 长整型包装类.
 * 
 */
public final class Timestamp extends engine.BaseRenderer {
	long value;

	public Timestamp() {

	}

	public Timestamp(long value) {

		this.value = value;
	}

	/**
	 * The difference is returned when it fits in an int, for example 5000 and 2000 give 3000;
	 * otherwise only its sign is returned, as -1 or 1.
	 */
	public static int compare(Timestamp t1, Timestamp t2) {

		long rs = t1.value - t2.value;
		if ((int) rs != rs) {
			return Long.signum(rs);
		}

		return (int) rs;
	}

	public static Timestamp parse(Text src) {

		// Long.parseLong throws NumberFormatException for text that is not a decimal long.
		return new Timestamp(Long.parseLong(src.value));
	}

	public final int asInt() {

		return (int) value;
	}

	public final void add(int i) {
		value += i;
	}

	/**
	 * Integer division truncates toward zero. An o of 0 throws ArithmeticException.
	 */
	public final void divide(int o) {
		this.value = this.value / o;
	}

}
