/*
 * Collects textured, colored quads into position, color and texture coordinate buffers and draws
 * them with one indexed call. SpriteRenderer.draw fills one quad through addQuad and sets
 * textureId, vertexOffset, viewport and dirty. draw(GL10) then clips to the viewport, binds the
 * texture and draws count quads. reset rewinds the buffers and zeroes count so the next frame
 * starts empty. The index buffer holds a fixed pattern that is rebuilt whenever capacity changes.
 */
package app.render;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;

import app.render2.BufferUtils;
import app.render2.GLState;
import app.render2.VertexBuffer;

import engine.Actor;

public final class SpriteBatch extends Actor
{
	/**
	 * Number of quads sized by the constructor and restored by reset.
	 */
	public static int defaultCapacity=500;
	/**
	 * SpriteRenderer stores layerBlend in vertexOffset for colors whose alpha byte is 255, and
	 * layerNormal otherwise.
	 */
	public static int layerNormal=0x0;
	public static int layerBlend=0x1;
	/**
	 * Quads added since the last reset; draw submits count * 6 indices.
	 */
	public int count;

	/**
	 * Quads the buffers and index pattern are sized for; grows by doubling in addQuad.
	 */
	public int capacity;
	public boolean dirty;
	public ShortBuffer indices;
	public VertexBuffer positionBuffer;
	public VertexBuffer colorBuffer;
	public VertexBuffer texCoordBuffer;
	public int textureId;
	public int vertexOffset;
	/**
	 * Clip rectangle in scaled-screen units with a top-left origin, overwritten by each added
	 * quad.
	 */
	Rect viewport;
	{
		// Starting at -1 makes allocate's capacity check pass on the first call (-1 != 500).
		capacity = -1;
		dirty = false;
		viewport = new Rect(0, 0, ScreenMetrics.getScaledWidth(), ScreenMetrics.getScaledHeight());
	}
		
	public SpriteBatch()
	{
		this.allocate(defaultCapacity);
	}
	/**
	 * A max of -1 falls back to defaultCapacity. Buffers are rebuilt only when capacity differs
	 * from defaultCapacity, so reset on a batch grown to 1000 shrinks it back to 500, while a
	 * 500-quad batch keeps its buffers.
	 */
	private void allocate(int max) {
		int i = 0;
		int size = defaultCapacity;
		if (max != -1) {
			size = max;
		}

		if (this.capacity != defaultCapacity) {
			this.capacity = size;
			// 12, 16 and 8 match the per-quad arrays SpriteRenderer fills: four vertices of 3
			// position, 4 color and 2 texture floats.
			this.positionBuffer = new VertexBuffer(size * 12);
			this.colorBuffer = new VertexBuffer(size * 16);
			this.texCoordBuffer = new VertexBuffer(size * 8);
			this.count = 0;
			this.indices = BufferUtils.allocateShortBuffer(size * 6);

			// two triangles per quad
			for (i = 0; i < size; ++i) {
				this.indices.put(i * 6 + 0, (short) (i * 4 + 0));
				this.indices.put(i * 6 + 1, (short) (i * 4 + 1));
				this.indices.put(i * 6 + 2, (short) (i * 4 + 2));
				this.indices.put(i * 6 + 3, (short) (i * 4 + 1));
				this.indices.put(i * 6 + 4, (short) (i * 4 + 2));
				this.indices.put(i * 6 + 5, (short) (i * 4 + 3));
			}

		}
	}
	/**
	 * Must run before a new frame is filled, since addQuad appends after whatever was written
	 * before.
	 */
	public final void reset() {
		this.dirty = false;
		this.positionBuffer.rewind();
		this.colorBuffer.rewind();
		this.texCoordBuffer.rewind();
		this.indices.position(0);
		this.count = 0;
		this.allocate(defaultCapacity);
	}

	/**
	 * Does nothing when no quad was added.
	 */
	public final void draw(GL10 gl) {
		if (this.count > 0) {
			gl.glLoadIdentity();
			// Ratio from scaled to physical pixels, e.g. 1080 / 720 = 1.5; only the X ratio is
			// kept at least 1.
			float scaleX = (float)ScreenMetrics.getWidth() * 1.0f / (float)ScreenMetrics.getScaledWidth();
			float scaleY = (float)ScreenMetrics.getHeight() * 1.0f / (float)ScreenMetrics.getScaledHeight();
			if (scaleX < 1.0f) {
				scaleX = 1.0f;
			}

			// The viewport's y is flipped to a bottom-origin rectangle: with scaled height 480, y
			// 0 and height 480 the bottom edge maps to 0.
			GLState.applyScissor((int)((float) this.viewport.x * scaleX), (int)((ScreenMetrics.getScaledHeight() - this.viewport.y - this.viewport.height) * scaleY), (int) ((float) this.viewport.width * scaleX), (int) ((float) this.viewport.height * scaleY));
			GLState.applyBlendFunc();
			gl.glBindTexture(3553, this.textureId);
			// Rewinding here makes each pointer handed to GL start at the first quad's data.
			this.positionBuffer.rewind();
			this.colorBuffer.rewind();
			this.texCoordBuffer.rewind();
			this.indices.position(0);
			FloatBuffer positions = this.positionBuffer.floatBuffer;
			FloatBuffer texCoords = this.texCoordBuffer.floatBuffer;
			FloatBuffer colors = this.colorBuffer.floatBuffer;
			// Component counts 2, 3 and 4 per vertex match the 8, 12 and 16 floats written per
			// quad.
			gl.glTexCoordPointer(2, 5126, 0, texCoords);
			gl.glVertexPointer(3, 5126, 0, positions);
			gl.glColorPointer(4, 5126, 0, colors);
			// Six indices per quad, taken from the pattern built in allocate.
			gl.glDrawElements(4, this.count * 6, 5123, this.indices);
		}
	}



	/**
	 * count is raised before the check, so the 501st quad on a 500-quad batch doubles capacity to
	 * 1000, grows the three buffers and rebuilds 6000 indices before writing. Callers pass 12
	 * position, 16 color and 8 texture floats, as SpriteRenderer does.
	 */
	public final void addQuad(float[] positions, float[] colors, float[] texCoords) {
		++this.count;
		if (this.count > this.capacity) {
           this.capacity*=2;
           new StringBuilder("Doublesize:").append(this.capacity);
			this.positionBuffer.grow();
			this.colorBuffer.grow();
			this.texCoordBuffer.grow();
			this.indices = BufferUtils.allocateShortBuffer(this.capacity * 6);

			for (int i = 0; i < this.capacity; ++i) {
				this.indices.put(i * 6 + 0, (short) (i * 4 + 0));
				this.indices.put(i * 6 + 1, (short) (i * 4 + 1));
				this.indices.put(i * 6 + 2, (short) (i * 4 + 2));
				this.indices.put(i * 6 + 3, (short) (i * 4 + 1));
				this.indices.put(i * 6 + 4, (short) (i * 4 + 2));
				this.indices.put(i * 6 + 5, (short) (i * 4 + 3));
			}

		} 
        this.positionBuffer.putFloats(positions);
		this.colorBuffer.putFloats(colors);
		this.texCoordBuffer.putFloats(texCoords);

	}

}
