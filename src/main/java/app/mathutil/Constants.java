/*
 * Holds shared static values: five flag words, five sizes derived from them, a state number and an
 * object list. Each size is 36 when bit 65536 of its flag is set and 40 otherwise, giving 36, 40,
 * 36, 40, 40 for A to E.
 */
package app.mathutil;

import engine.BaseRenderer;

public final class Constants extends BaseRenderer {
	static ObjectList list = new ObjectList();
	public static int flagsA = 65536;
	public static int flagsB = 131072;
	public static int flagsC = 65536;
	public static int flagsD = 131072;
	public static int flagsE = 131072;
	/**
	 * Sizes are computed once at class load, so later writes to the public flags do not change
	 * them.
	 */
	public static int sizeA = (flagsA & 65536) != 0 ? 36 : 40;
	public static int sizeB = (flagsB & 65536) != 0 ? 36 : 40;
	public static int sizeC = (flagsC & 65536) != 0 ? 36 : 40;
	public static int sizeD = (flagsD & 65536) != 0 ? 36 : 40;
	public static int sizeE = (flagsE & 65536) != 0 ? 36 : 40;
	public static int state;
	
	public static boolean enabled = true;
	public static ObjectList getList() { return list;}
	public static void setStateDefault() {state = 33;}
	public static int getFlagsA() { return flagsA;}
	public static int getFlagsB() { return flagsB;}
	public static int getFlagsC() { return flagsC;}
	public static int getFlagsD() { return flagsD;}
	public static int getFlagsE() { return flagsE;}
	public static int getSizeA() { return sizeA;}
	public static int getSizeB() { return sizeB;}
	public static int getSizeC() { return sizeC;}
	public static int getSizeD() { return sizeD;}
	public static int getSizeE() { return sizeE;}
}
