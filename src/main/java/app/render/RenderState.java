/*
 * Pairs an object list with a current index into it.
 */
package app.render;

import app.mathutil.ObjectList;

public final class RenderState
{
	public ObjectList list;
	public int index = 0;
}
