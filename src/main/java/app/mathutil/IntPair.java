/*
 * A mutable pair of ints, read and written directly through its two fields.
 */
package app.mathutil;

import engine.BaseRenderer;

public final class IntPair extends BaseRenderer {
	public int first;
	public int second;
}
