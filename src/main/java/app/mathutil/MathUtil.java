package app.mathutil;

/**
 * Small static int helpers: comparisons, clamping, linear scaling, bit flags and anchors.
 */
public final class MathUtil {
	private MathUtil() {}

	/**
	 * Maps value from the range x0..x1 onto y0..y1 on a straight line, e.g. (3, 0, 0, 10, 100)
	 * gives 30. Values outside x0..x1 are not clamped; an empty range (x0 == x1) gives y0.
	 */
	public static int scaleBetween(int value, int x0, int y0, int x1, int y1) {
		if (x0 == x1) {
			return y0;
		}
		return y0 + (int) ((long) (value - x0) * (y1 - y0) / (x1 - x0));
	}
	public static boolean equal(int a, int b) { return a == b; }
	public static boolean notEqual(int a, int b) { return a != b; }
	public static boolean greaterThan(int a, int b) { return a > b; }
	public static boolean greaterOrEqual(int a, int b) { return a >= b; }
	public static boolean lessOrEqual(int a, int b) { return a <= b; }
	public static boolean invert(boolean b) { return !b; }
	public static boolean xor(boolean a, boolean b) { return a != b; }
	public static boolean isDifferentRef(Object a, Object b) { return a != b; }
	public static int max(int a, int b) { return a > b ? a : b; }
	public static int min(int a, int b) { return a < b ? a : b; }
	public static int abs(int a) { return a < 0 ? -a : a; }
	public static int halve(int a) { return a / 2; }
	/** The sign of a - b: -1, 0 or 1. */
	public static int compare(int a, int b) { return a < b ? -1 : (a > b ? 1 : 0); }
	public static int clamp(int value, int min, int max) {
		return value < min ? min : (value > max ? max : value);
	}
	/**
	 * Moves value toward target by a 1/divisor part of the distance, at least 1 and at most
	 * maxStep, so it always arrives; a divisor of 1 jumps straight there.
	 */
	public static int approach(int value, int target, int maxStep, int divisor) {
		int step = (target - value) / divisor;
		if (step == 0) {
			step = target > value ? 1 : (target < value ? -1 : 0);
		}
		if (step > maxStep) {
			step = maxStep;
		} else if (step < -maxStep) {
			step = -maxStep;
		}
		return value + step;
	}
	/** The number of bits needed to hold value (0 for 0). */
	public static int bitsFor(int value) { return 32 - Integer.numberOfLeadingZeros(value); }
	public static int power(int base, int exponent) {
		int result = 1;
		for (int i = 0; i < exponent; i++) {
			result *= base;
		}
		return result;
	}
	/**
	 * A shake offset: amplitude scaled by the frames left over the total, with the sign of
	 * direction, so it fades out as frames counts down.
	 */
	public static int scaleSigned(int amplitude, int direction, int total, int frames) {
		int offset = total == 0 ? amplitude : amplitude * frames / total;
		return direction < 0 ? -offset : offset;
	}
	/** Sine of an angle in ten-thousandths of a degree (450000 is 45 degrees), scaled by 10000. */
	public static int sinScaled(int angle) { return (int) Math.round(Math.sin(Math.toRadians(angle / 10000.0)) * 10000); }
	/** Cosine of an angle in ten-thousandths of a degree, scaled by 10000. */
	public static int cosScaled(int angle) { return (int) Math.round(Math.cos(Math.toRadians(angle / 10000.0)) * 10000); }
	public static int setOrClearBits(int flags, boolean on, int bits) { return on ? flags | bits : flags & ~bits; }
	public static boolean hasBits(int flags, int bits) { return (flags & bits) == bits; }
	/**
	 * Horizontal anchor: places an item of the given size against pos. Flag 1 centres it in
	 * pos..pos+extent, flag 8 puts its right edge at pos, otherwise its left edge is at pos.
	 */
	public static int adjustByFlags(int size, int pos, int extent, int flags) {
		if ((flags & 1) != 0) {
			return pos + (extent - size) / 2;
		}
		if ((flags & 8) != 0) {
			return pos - size;
		}
		return pos;
	}
	/**
	 * Vertical anchor: flag 2 centres the item in pos..pos+extent, flag 32 puts its bottom edge
	 * at pos, otherwise its top edge is at pos.
	 */
	public static int adjustByAltFlags(int size, int pos, int extent, int flags) {
		if ((flags & 2) != 0) {
			return pos + (extent - size) / 2;
		}
		if ((flags & 32) != 0) {
			return pos - size;
		}
		return pos;
	}
	/**
	 * Applies one of the eight sprite transforms (0 none, 1 mirror+180, 2 mirror, 3 180,
	 * 4 mirror+270, 5 90, 6 270, 7 mirror+90) to the rectangle x, y, w, h around the origin.
	 */
	public static Rect transformRect(int x, int y, int w, int h, int transform) {
		switch (transform) {
		case 1: return new Rect(x, -y - h, w, h);
		case 2: return new Rect(-x - w, y, w, h);
		case 3: return new Rect(-x - w, -y - h, w, h);
		case 4: return new Rect(y, x, h, w);
		case 5: return new Rect(-y - h, x, h, w);
		case 6: return new Rect(y, -x - w, h, w);
		case 7: return new Rect(-y - h, -x - w, h, w);
		default: return new Rect(x, y, w, h);
		}
	}

	private static final java.util.Random RANDOM = new java.util.Random();

	/** A random number from 0 to bound, both included (bound may be negative). */
	public static int randomBelow(int bound) { return randomBetween(0, bound); }

	/** A random number between a and b, both included, in either order: (0, -200) gives -200..0. */
	public static int randomBetween(int a, int b) {
		int lo = Math.min(a, b);
		return lo + RANDOM.nextInt(Math.abs(b - a) + 1);
	}
}
