/*
 * Pairs an integer index with a RenderState created per node.
 */
package app.render;

import engine.BaseRenderer;

public final class SpriteNode extends BaseRenderer
{
	public int index;
	public RenderState state;

	{
		state = new RenderState();
	}


	public SpriteNode() {
	}

}
