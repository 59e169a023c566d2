package app.render2;

import javax.microedition.khronos.opengles.GL10;

import engine.BaseRenderer;

/**
 * GL state shared by every draw call, set through the GL of the current frame.
 */
public final class GLState
{
	/**
	 * Clips drawing to the given rectangle, in pixels from the bottom left.
	 */
	public static void applyScissor( int x, int y, int width, int height )
	{
		GL10 gl = BaseRenderer.gl;
		gl.glEnable( GL10.GL_SCISSOR_TEST );
		gl.glScissor( x, y, width, height );
	}

	/**
	 * Textures and colours blend by their alpha.
	 */
	public static void applyBlendFunc( )
	{
		GL10 gl = BaseRenderer.gl;
		gl.glEnable( GL10.GL_BLEND );
		gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );
	}
}
