package app.mathutil;

/**
 * Fixed-point numbers with 6 fraction bits (64 is 1.0), as sprites keep their positions
 * (screenX << 6). Angles are degrees in the same format.
 */
public final class FixedMath {
	private static final int SHIFT = 6;
	private static final int ONE = 1 << SHIFT;

	private FixedMath() {}

	public static int fromInt(int value) { return value << SHIFT; }
	public static int toInt(int fixed) { return fixed >> SHIFT; }
	/** The fixed value of whole + thousandths / 1000, e.g. (2, 500) is 2.5. */
	public static int addScaled(int whole, int thousandths) {
		return (whole << SHIFT) + thousandths * ONE / 1000;
	}
	public static int multiply(int a, int b) { return (int) (((long) a * b) >> SHIFT); }
	public static int sqrt(int fixed) {
		return fixed <= 0 ? 0 : (int) Math.sqrt((double) fixed * ONE);
	}
	public static int sin(int angle) { return (int) Math.round(Math.sin(Math.toRadians((double) angle / ONE)) * ONE); }
	public static int cos(int angle) { return (int) Math.round(Math.cos(Math.toRadians((double) angle / ONE)) * ONE); }
	/** The angle of (x, y) in fixed degrees, in (-180, 180]. */
	public static int atan2(int y, int x) { return (int) Math.round(Math.toDegrees(Math.atan2(y, x)) * ONE); }
}
