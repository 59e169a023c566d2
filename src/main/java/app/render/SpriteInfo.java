/*
 * Describes one rectangle inside a texture: pixel bounds, the texture's size, and the normalized
 * corner coordinates that computeUvs derives from them.
 */
package app.render;

import app.mathutil.Rect;
import app.mathutil.Response;
import app.mathutil.Size;
import app.mathutil.Text;

import engine.BaseRenderer;

public final class SpriteInfo extends BaseRenderer
{
	public Rect bounds;
	public int flags;
	public Response texture;
	public Size textureSize;
	public int zIndex;
	public Text tag;
	public float u0;
	public float v0;
	public float u1;
	public float v1;
	public boolean visible;
	
	{
		tag=null;
		visible=false;
	}

	public SpriteInfo() {
		
	}
	
	/**
	 * Needs bounds and textureSize set and a nonzero size. For bounds x 32, width 64 in a 256-wide
	 * texture, u0 = 32/256 = 0.125 and u1 = 96/256 = 0.375; v0 and v1 follow the same way from y
	 * and height.
	 */
	public final void computeUvs() {
		this.u0 = this.bounds.x * 1.0F / (float) this.textureSize.width;
		this.v0 = this.bounds.y * 1.0F / (float) this.textureSize.height;
		this.u1 = (this.bounds.x + this.bounds.width) * 1.0F / (float) this.textureSize.width;
		this.v1 = (this.bounds.y + this.bounds.height) * 1.0F / (float) this.textureSize.height;
	}
}
