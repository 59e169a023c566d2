/*
 * Turns one sprite into a quad for SpriteBatch. In mode 0 the sprite's size is centered on the
 * origin and scaled (mirrored on X when flipped), rotated and translated through a shared Matrix,
 * with texture coordinates taken from the sprite. In any other mode the quad sits at uvX/uvY with
 * size uvWidth/uvHeight, and texture coordinates come from clip offsets inside the sprite's atlas
 * bounds. Both paths fill static scratch arrays and compare texture, blend value and clip rect
 * with the last recorded state; all instances share that state, so draw calls must not overlap.
 */
package app.render;

import android.graphics.Matrix;

import app.mathutil.Response;
import app.mathutil.Rect;

import engine.Actor;

public final class SpriteRenderer extends Actor
{
	/**
	 * Z value written into all four vertices.
	 */
	public float depth;
	Response sprite;
	/**
	 * Packed color read as alpha in the top byte, then red, green and blue.
	 */
	int color;
	float scaleX;
	float scaleY;
	float rotation;
	float translateX;
	float translateY;
	boolean flipped;
	/**
	 * Pixel offset and size inside the sprite's atlas bounds, used for texture coordinates only
	 * when mode is not 0.
	 */
	short clipX;
	short clipY;
	short clipWidth;
	short clipHeight;
	/**
	 * When mode is not 0 these give the quad's corner positions, not texture coordinates.
	 */
	short uvX;
	short uvY;
	short uvWidth;
	short uvHeight;
	/**
	 * Clip rectangle compared with lastRect and copied into the batch's viewport.
	 */
	Rect rect;
	/**
	 * 0 selects the transformed path; any other value the direct rectangle path.
	 */
	byte mode;
	/**
	 * One Matrix shared by all instances and reset at the start of each draw.
	 */
	static Matrix matrix = new Matrix();
	static float[] dstTopLeft = new float[] {
		0,0
	};
	static float[] dstTopRight = new float[] {
		0,0
	};
	static float[] dstBottomLeft = new float[] {
		0,0
	};
	static float[] dstBottomRight = new float[] {
		0,0
	};
	static float[] srcTopLeft = new float[] {
		0,0
	};
	static float[] srcTopRight = new float[] {
		0,0
	};
	static float[] srcBottomLeft = new float[] {
		0,0
	};
	static float[] srcBottomRight = new float[] {
		0,0
	};
	/**
	 * Corner order top-left, top-right, bottom-left, bottom-right, matching SpriteBatch's index
	 * pattern.
	 */
	public static float[] vertices = new float[12];
	public static float[] uvs = new float[8];
	public static float[] colors = new float[16];
	/**
	 * State of the last recorded quad: lastLayer holds the texture id and lastTexture holds the
	 * blend value.
	 */
	static int lastLayer = -1;
	static int lastTexture = 0;
	static Rect lastRect = new Rect();
	
	{
		rect = new Rect();
	}

	public SpriteRenderer()
	{
	}

	/**
	 * Adds this sprite's quad to the batch. Returns true without adding the quad
	 * when the render state differs from the last recorded one.
	 */
	public final boolean draw(SpriteBatch batch, boolean newBatch) {
		if (this.mode == 0) {
			float width = this.sprite.getWidth();
			float height = this.sprite.getHeight();
			// Each post call applies after the previous one, so points are scaled, then rotated
			// about the origin, then moved; a 10-wide sprite at scale 2 translated by (100, 50)
			// has its top-left (-5, -5) go to (-10, -10) and then (90, 40).
			matrix.reset();
			matrix.postScale(this.flipped ? -this.scaleX : this.scaleX, this.scaleY);
			matrix.postRotate(this.rotation );
			matrix.postTranslate(this.translateX, this.translateY);
			srcTopLeft[0] = -width / 2.0f;
			srcTopLeft[1] = -height / 2.0f;
			srcTopRight[0] = width / 2.0f;
			srcTopRight[1] = -height / 2.0f;
			srcBottomLeft[0] = -width / 2.0f;
			srcBottomLeft[1] = height / 2.0f;
			srcBottomRight[0] = width / 2.0f;
			srcBottomRight[1] = height / 2.0f;
			matrix.mapPoints(dstTopLeft, srcTopLeft);
			matrix.mapPoints(dstTopRight, srcTopRight);
			matrix.mapPoints(dstBottomLeft, srcBottomLeft);
			matrix.mapPoints(dstBottomRight, srcBottomRight);
			int textureId = this.sprite.getTextureId();
			// The mask keeps the top byte, so only an alpha byte of 255 selects layerBlend.
			int blendMode = ((-16777216 & this.color)==-16777216 ? SpriteBatch.layerBlend : SpriteBatch.layerNormal);
			vertices[0] = dstTopLeft[0];
			vertices[1] = dstTopLeft[1];
			vertices[2] = this.depth;
			vertices[3] = dstTopRight[0];
			vertices[4] = dstTopRight[1];
			vertices[5] = this.depth;
			vertices[6] = dstBottomLeft[0];
			vertices[7] = dstBottomLeft[1];
			vertices[8] = this.depth;
			vertices[9] = dstBottomRight[0];
			vertices[10] = dstBottomRight[1];
			vertices[11] = this.depth;
			// Top edge uses v0 and bottom edge v1, left uses u0 and right u1.
			uvs[0] = this.sprite.getU0();
			uvs[1] = this.sprite.getV0();
			uvs[2] = this.sprite.getU1();
			uvs[3] = this.sprite.getV0();
			uvs[4] = this.sprite.getU0();
			uvs[5] = this.sprite.getV1();
			uvs[6] = this.sprite.getU1();
			uvs[7] = this.sprite.getV1();
			// The & 255 drops sign bits from the shift; color 0x80FF0000 gives red 1.0 and alpha
			// 128/255, about 0.502.
			float red = (float)(this.color >> 16 & 255) / 255.0f;
			float green = (float)(this.color >> 8 & 255) / 255.0f;
			float blue = (float)(this.color & 255) / 255.0f;
			float alpha = (float)(this.color >> 24 & 255) / 255.0f;
			colors[0] = red;
			colors[1] = green;
			colors[2] = blue;
			colors[3] = alpha;
			colors[4] = red;
			colors[5] = green;
			colors[6] = blue;
			colors[7] = alpha;
			colors[8] = red;
			colors[9] = green;
			colors[10] = blue;
			colors[11] = alpha;
			colors[12] = red;
			colors[13] = green;
			colors[14] = blue;
			colors[15] = alpha;
			// A new batch records this sprite's state and always adds the quad. Otherwise a change
			// records the new state and returns true without adding, so a repeat call for the same
			// sprite then matches and adds it.
			if (newBatch) {
				lastLayer = textureId;
				lastTexture = blendMode;
				lastRect.x = this.rect.x;
				lastRect.y = this.rect.y;
				lastRect.width = this.rect.width;
				lastRect.height = this.rect.height;
			} else if (stateChanged(textureId, blendMode, this.rect)) {
				lastLayer = textureId;
				lastTexture = blendMode;
				lastRect.x = this.rect.x;
				lastRect.y = this.rect.y;
				lastRect.width = this.rect.width;
				lastRect.height = this.rect.height;
				return true;
			}
			// Quads only get here when their state matches the recorded one, so overwriting these
			// per quad leaves the batch with values shared by every quad in it.
			batch.textureId = textureId;
			batch.vertexOffset = blendMode;
			batch.addQuad(vertices, colors, uvs);
			batch.dirty = true;
			batch.viewport.x = this.rect.x;
			batch.viewport.y = this.rect.y;
			batch.viewport.width = this.rect.width;
			batch.viewport.height = this.rect.height;
			return false;
		} else {
			// With an identity matrix mapPoints copies each source corner unchanged.
			matrix.reset();
			srcTopLeft[0] = (float) this.uvX;
			srcTopLeft[1] = (float) this.uvY;
			srcTopRight[0] = (float) this.uvX + (float) this.uvWidth;
			srcTopRight[1] = (float) this.uvY;
			srcBottomLeft[0] = (float) this.uvX;
			srcBottomLeft[1] = (float) this.uvY + (float) this.uvHeight;
			srcBottomRight[0] = (float) this.uvX + (float) this.uvWidth;
			srcBottomRight[1] =  srcBottomLeft[1];
			matrix.mapPoints(dstTopLeft, srcTopLeft);
			matrix.mapPoints(dstTopRight, srcTopRight);
			matrix.mapPoints(dstBottomLeft, srcBottomLeft);
			matrix.mapPoints(dstBottomRight, srcBottomRight);
			int textureId = this.sprite.getTextureId();
			int blendMode = ((-16777216 & this.color)==-16777216 ? SpriteBatch.layerBlend : SpriteBatch.layerNormal);
			vertices[0] = dstTopLeft[0];
			vertices[1] = dstTopLeft[1];
			vertices[2] = this.depth;
			vertices[3] = dstTopRight[0];
			vertices[4] = dstTopRight[1];
			vertices[5] = this.depth;
			vertices[6] = dstBottomLeft[0];
			vertices[7] = dstBottomLeft[1];
			vertices[8] = this.depth;
			vertices[9] = dstBottomRight[0];
			vertices[10] = dstBottomRight[1];
			vertices[11] = this.depth;
			// With an atlas width of 512, bounds x 64, clipX 16 and clipWidth 32, the left u is
			// 80/512 = 0.15625 and the right u 112/512 = 0.21875.
			Rect textureClip = this.sprite.getBounds();
			int atlasWidth = this.sprite.getTextureWidth();
			int atlasHeight = this.sprite.getTextureHeight();
			float topLeftU = (float)(textureClip.x + this.clipX) * 1.0f / (float) atlasWidth;
			float topLeftV = (float)(textureClip.y + this.clipY) * 1.0f / (float) atlasHeight;
			float topRightU = (float)(textureClip.x + this.clipX + this.clipWidth) * 1.0f / (float) atlasWidth;
			float topRightV = (float)(textureClip.y + this.clipY) * 1.0f / (float) atlasHeight;
			float bottomLeftU = (float)(textureClip.x + this.clipX) * 1.0f / (float) atlasWidth;
			float bottomLeftV = (float)(textureClip.y + this.clipY + this.clipHeight) * 1.0f / (float) atlasHeight;
			float bottomRightU = (float)(textureClip.x + this.clipX + this.clipWidth) * 1.0f / (float) atlasWidth;
			float bottomRightV = (float)(textureClip.y + this.clipY + this.clipHeight) * 1.0f / (float) atlasHeight;
			uvs[0] = topLeftU;
			uvs[1] = topLeftV;
			uvs[2] = topRightU;
			uvs[3] = topRightV;
			uvs[4] = bottomLeftU;
			uvs[5] = bottomLeftV;
			uvs[6] = bottomRightU;
			uvs[7] = bottomRightV;
			float red = (float)(this.color >> 16 & 255) / 255.0f;
			float green = (float)(this.color >> 8 & 255) / 255.0f;
			float blue = (float)(this.color & 255) / 255.0f;
			float alpha = (float)(this.color >> 24 & 255) / 255.0f;
			colors[0] = red;
			colors[1] = green;
			colors[2] = blue;
			colors[3] = alpha;
			colors[4] = red;
			colors[5] = green;
			colors[6] = blue;
			colors[7] = alpha;
			colors[8] = red;
			colors[9] = green;
			colors[10] = blue;
			colors[11] = alpha;
			colors[12] = red;
			colors[13] = green;
			colors[14] = blue;
			colors[15] = alpha;
			if (newBatch) {
				lastLayer = textureId;
				lastTexture = blendMode;
				lastRect.x = this.rect.x;
				lastRect.y = this.rect.y;
				lastRect.width = this.rect.width;
				lastRect.height = this.rect.height;
			} else if (stateChanged(textureId, blendMode, this.rect)) {
				lastLayer = textureId;
				lastTexture = blendMode;
				lastRect.x = this.rect.x;
				lastRect.y = this.rect.y;
				lastRect.width = this.rect.width;
				lastRect.height = this.rect.height;
				return true;
			}
			batch.textureId = textureId;
			batch.vertexOffset = blendMode;
			batch.addQuad(vertices, colors, uvs);
			batch.dirty = true;
			batch.viewport.x = this.rect.x;
			batch.viewport.y = this.rect.y;
			batch.viewport.width = this.rect.width;
			batch.viewport.height = this.rect.height;
			return false;
		}
	}

	/**
	 * True when the texture id, blend value or any of the rect's four fields differs from the
	 * recorded state.
	 */
	private static boolean stateChanged(int texture, int layer, Rect bounds) {
		return lastLayer != texture || layer != lastTexture || bounds.x != lastRect.x || bounds.y != lastRect.y || bounds.width != lastRect.width || bounds.height != lastRect.height;
	}
}
