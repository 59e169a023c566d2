package app.mathutil;

/**
 * Key bits and alignment masks of a button's link kind (GroupElement): the key that presses the
 * button, and the side (4 left, 8 right, as alignment bits) that a soft-key button sits on.
 * Kinds: 1 left soft key (menu), 2 right soft key (back), 3 select, 4 star, 5 pound.
 */
public final class StateFlags {
	public static int kind1Bit() { return 65536; }
	public static int kind1Mask() { return 4; }
	public static int kind2Bit() { return 131072; }
	public static int kind2Mask() { return 8; }
	public static int kind3Bit() { return 262144; }
	public static int kind3Mask() { return 0; }
	public static int kind4Bit() { return 1024; }
	public static int kind4Mask() { return 4; }
	public static int kind5Bit() { return 2048; }
	public static int kind5Mask() { return 8; }
}
