/*
 * Plain holder for four edge insets, an x/y offset and an index.
 */
package app.sprite;

import engine.BaseRenderer;

public final class Margin extends BaseRenderer{
	public short left;
	public short top;
	public short right;
	public short bottom;
	public short offsetX;
	public short offsetY;
	public int index;
}
