/*
 * Draws textured, tinted quads through the OpenGL ES 1.0 fixed-function pipeline, either at once
 * or by queuing them for a batched draw. drawSprite and drawRegion fill shared static arrays with
 * four corner positions, texture coordinates and vertex colours, copy them into the static
 * buffers, bind the sprite's texture and draw a four-vertex triangle strip. Because this state is
 * static, two overlapping calls would overwrite each other's data. enqueueSprite and enqueueRegion
 * instead record their arguments into pooled SpriteRenderer entries, which flushBatch replays into
 * a SpriteBatch before emptying the queue.
 */
package app.render;

import android.graphics.Matrix;
import android.opengl.GLES10;

import java.nio.Buffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import engine.BaseRenderer;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Response;
import app.render2.BufferUtils;
import app.render2.VertexBuffer;

public final class QuadRenderer extends BaseRenderer
{
	public static QuadRenderer instance = new QuadRenderer();
	// While set, Canvas2 queues sprites here and the renderer draws them at flushBatch
	public static boolean batching = true;
	
	/**
	 * Shared by every immediate draw and reset at the start of each one, so a previous quad's
	 * transform never carries over.
	 */
	static Matrix transform = new Matrix();

	/**
	 * Mapped corners in strip order: (-x,-y), (+x,-y), (-x,+y), (+x,+y), so vertices 0-1-2 and
	 * 1-2-3 form the two triangles.
	 */
	static float[] corner0 = new float[] { 0f, 0f, };	
	static float[] corner1 = new float[] { 0f, 0f, };
	static float[] corner2 = new float[] { 0f, 0f, };
	static float[] corner3 = new float[] { 0f, 0f, };
	
	static float[] src0 = new float[] { 0f, 0f, };
	static float[] src1 = new float[] { 0f, 0f, };
	static float[] src2 = new float[] { 0f, 0f, };
	static float[] src3 = new float[] { 0f, 0f, };
	
	/**
	 * Four vertices each: xyz positions, uv pairs and rgba floats; the sizes match the
	 * VertexBuffer capacities below.
	 */
	public static float[] vertices = new float[4 * 3];
	public static float[] texCoords = new float[4 * 2];
	public static float[] colors = new float[4 * 4];
	
	public static VertexBuffer vertexBuffer = new VertexBuffer( 4 * 3 );
	public static VertexBuffer colorBuffer = new VertexBuffer( 4 * 4 );
	public static VertexBuffer texCoordBuffer = new VertexBuffer( 4 * 2 );

	/**
	 * Holds the quad's two triangles, 0-1-2 and 1-2-3, written once by the static block.
	 */
	public static ShortBuffer indexBuffer = BufferUtils.allocateShortBuffer(3 * 2); 
	
	static
	{
		for (int i = 0; i <= 0; i++)
		{
			int i3 = 0 * 3;	  
	
			indexBuffer.put( i3 + 0, (short)0 );
			indexBuffer.put( i3 + 1, (short)1 );
			indexBuffer.put( i3 + 2, (short)2 );		
			indexBuffer.put( i3 + 3, (short)1 );
			indexBuffer.put( i3 + 4, (short)2 );		
			indexBuffer.put( i3 + 5, (short)3 );		
		}
	}

	/**
	 * Sets every buffer back to position 0, so the writes fill from the first element and GL reads
	 * from there.
	 */
	private static void rewindBuffers()
	{
		vertexBuffer.rewind();
		colorBuffer.rewind();
		texCoordBuffer.rewind();
		
		((Buffer)indexBuffer).position( 0 );
	}
	
	/**
	 * Draws one sprite centred on (translateX, translateY). Example: a 10x20 sprite at scale 1,
	 * rotation 0, translated to (100, 50) gets corners (95, 40) to (105, 60).
	 */
	public static void drawSprite( GL10 gl, Response sprite, float translateX, float translateY, float rotation, boolean flipped, float scaleX, float scaleY, int color )
	{
		float sx = sprite.getWidth();
		float sy = sprite.getHeight();

		sprite.draw( gl );
		
		transform.reset();		
		// Scale first (a negative x scale mirrors a flipped sprite), then rotate about the origin,
		// then move into place; another order would rotate around the wrong point.
		transform.postScale( flipped ? -scaleX : scaleX, scaleY);
		transform.postRotate( rotation );
		transform.postTranslate(translateX, translateY);

		// The source corners are centred on the origin, so rotation and flipping pivot about the
		// sprite's centre.
		src0[0] = -sx / 2;	src0[1] = -sy / 2;	
		src1[0] = sx / 2;	src1[1] = -sy / 2;
		src2[0] = -sx / 2;	src2[1] = sy / 2;
		src3[0] = sx / 2;	src3[1] = sy / 2;
		
		transform.mapPoints(corner0, src0);
		transform.mapPoints(corner1, src1);
		transform.mapPoints(corner2, src2);
		transform.mapPoints(corner3, src3);			
		
		sprite.getTextureId();
		
		// Example: 0x80FF0000 has alpha 0x80, which selects layerNormal and GL_SRC_ALPHA blending;
		// an alpha of 0xFF selects layerBlend and GL_ONE.
		int blendMode = ((color&0xff000000)!=(0xff << 24))?SpriteBatch.layerNormal:SpriteBatch.layerBlend;

		vertices[ 0 + 0] = corner0[0];
		vertices[ 0 + 1] = corner0[1];
		// All four vertices share the current depth; this method leaves Canvas2.depth unchanged,
		// while drawRegion and both enqueue methods lower it by 1.
		vertices[ 0 + 2] = Canvas2.depth;

		vertices[ 3 + 0] = corner1[0];
		vertices[ 3 + 1] = corner1[1];
		vertices[ 3 + 2] = Canvas2.depth;

		vertices[ 6 + 0] = corner2[0];
		vertices[ 6 + 1] = corner2[1];
		vertices[ 6 + 2] = Canvas2.depth;

		vertices[ 9 + 0] = corner3[0];
		vertices[ 9 + 1] = corner3[1];
		vertices[ 9 + 2] = Canvas2.depth;		
		
		texCoords[0] = sprite.getU0(); texCoords[1] = sprite.getV0();
		texCoords[2] = sprite.getU1(); texCoords[3] = sprite.getV0();
		texCoords[4] = sprite.getU0(); texCoords[5] = sprite.getV1();
		texCoords[6] = sprite.getU1(); texCoords[7] = sprite.getV1();
		
		// Unpacks ARGB: a, b and c are red, green and blue and d is alpha, each scaled to 0..1.
		// 0x80FF0000 gives 1, 0, 0, about 0.502.
		float a = ((color >> 16) & 0xff ) / 255f;
		float b = ((color >> 8) & 0xff ) / 255f;
		float c = ((color >> 0) & 0xff ) / 255f;
		float d = ((color >> 24) & 0xff ) / 255f;
		
		colors[0] = a; colors[1] = b; colors[2] = c; colors[3] = d;
		colors[4] = a; colors[5] = b; colors[6] = c; colors[7] = d;
		colors[8] = a; colors[9] = b; colors[10] = c; colors[11] = d;
		colors[12] = a; colors[13] = b; colors[14] = c; colors[15] = d;
		
		if ( blendMode == SpriteBatch.layerNormal )
		{
			gl.glBlendFunc( GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		}
		else
		{
			gl.glBlendFunc( GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA );		
		}
		rewindBuffers();
		
		colorBuffer.putFloats(colors);
		texCoordBuffer.putFloats(texCoords);
		vertexBuffer.putFloats(vertices);
		
		// Rewinds again after the writes, so the float buffers given to the pointer calls start at
		// element 0.
		rewindBuffers();

		gl.glBindTexture(GLES10.GL_TEXTURE_2D, sprite.getTextureId());	
		
		gl.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, texCoordBuffer.floatBuffer);
		gl.glVertexPointer( 3, GLES10.GL_FLOAT, 0, vertexBuffer.floatBuffer);
		gl.glColorPointer(4, GLES10.GL_FLOAT, 0, colorBuffer.floatBuffer);
		
		// Four strip vertices give two triangles that cover the quad.
		gl.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
	}
	

	/**
	 * Copies the source rectangle (srcX, srcY, srcW, srcH), taken relative to the sprite's bounds,
	 * into the screen rectangle (dstX, dstY, dstW, dstH), with no rotation or scale.
	 */
	public static void drawRegion(  GL10 gl, Response sprite
					  			, int srcX, int srcY, int srcW, int srcH
					  			, int dstX, int dstY, int dstW, int dstH
					  			, int color )	  
	{
		// Each call lowers the shared depth, so later quads get a smaller z than earlier ones.
		Canvas2.depth -= 1f;
		
		sprite.draw( gl );
		
		// With an identity matrix the corners equal the destination rectangle: dst (10, 20, 30,
		// 40) maps corner3 to (40, 60).
		transform.reset();		

		src0[0] = dstX;			src0[1] = dstY;	
		src1[0] = dstX + dstW;	src1[1] = dstY;
		src2[0] = dstX;			src2[1] = dstY + dstH;
		src3[0] = dstX + dstW;	src3[1] = src2[1];
		
		transform.mapPoints(corner0, src0);
		transform.mapPoints(corner1, src1);
		transform.mapPoints(corner2, src2);
		transform.mapPoints(corner3, src3);			
		
		sprite.getTextureId();
		
		int blendMode = ((color&0xff000000)!=(0xff << 24))?SpriteBatch.layerNormal:SpriteBatch.layerBlend;

		vertices[ 0 + 0] = corner0[0];
		vertices[ 0 + 1] = corner0[1];
		vertices[ 0 + 2] = Canvas2.depth;

		vertices[ 3 + 0] = corner1[0];
		vertices[ 3 + 1] = corner1[1];
		vertices[ 3 + 2] = Canvas2.depth;

		vertices[ 6 + 0] = corner2[0];
		vertices[ 6 + 1] = corner2[1];
		vertices[ 6 + 2] = Canvas2.depth;

		vertices[ 9 + 0] = corner3[0];
		vertices[ 9 + 1] = corner3[1];
		vertices[ 9 + 2] = Canvas2.depth;		
		
		Rect rect = sprite.getBounds();
		int w = sprite.getTextureWidth();
		int h = sprite.getTextureHeight();
		
		// Texel positions are divided by the texture size to get 0..1 coordinates: bounds x 64,
		// srcX 8, srcW 16 and width 256 give u0 = 72/256 = 0.28125 and u1 = 88/256 = 0.34375.
		texCoords[0] = (rect.x + srcX) * 1f / w; 			texCoords[1] = (rect.y + srcY) * 1f / h;
		texCoords[2] = (rect.x + srcX + srcW) * 1f / w; 	texCoords[3] = (rect.y + srcY) * 1f / h;
		texCoords[4] = (rect.x + srcX) * 1f / w; 			texCoords[5] = (rect.y + srcY + srcH) * 1f / h;
		texCoords[6] = (rect.x + srcX + srcW) * 1f / w;		texCoords[7] = (rect.y + srcY + srcH) * 1f / h;
		
		float a = ((color >> 16) & 0xff ) / 255f;
		float b = ((color >> 8) & 0xff ) / 255f;
		float c = ((color >> 0) & 0xff ) / 255f;
		float d = ((color >> 24) & 0xff ) / 255f;
		
		colors[0] = a; colors[1] = b; colors[2] = c; colors[3] = d;
		colors[4] = a; colors[5] = b; colors[6] = c; colors[7] = d;
		colors[8] = a; colors[9] = b; colors[10] = c; colors[11] = d;
		colors[12] = a; colors[13] = b; colors[14] = c; colors[15] = d;
		
		if ( blendMode == SpriteBatch.layerNormal )
		{
			gl.glBlendFunc( GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		}
		else
		{
			gl.glBlendFunc( GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA );		
		}
		rewindBuffers();
		
		colorBuffer.putFloats(colors);
		texCoordBuffer.putFloats(texCoords);
		vertexBuffer.putFloats(vertices);
		
		rewindBuffers();

		gl.glBindTexture(GLES10.GL_TEXTURE_2D, sprite.getTextureId());	
		
		gl.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, texCoordBuffer.floatBuffer);
		gl.glVertexPointer( 3, GLES10.GL_FLOAT, 0, vertexBuffer.floatBuffer);
		gl.glColorPointer(4, GLES10.GL_FLOAT, 0, colorBuffer.floatBuffer);
		
		gl.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * Reused queue entries; batchCount marks how many are live this frame.
	 */
	private ObjectList pool = new ObjectList( 2000 );
	private SpriteBatch batch = new SpriteBatch();
	private int batchCount = 0;
	
	/**
	 * Queues a sprite for flushBatch and takes its depth now, so entries keep the order in which
	 * they were queued.
	 */
	public final void enqueueSprite( GL10 gl, Response sprite, float translateX, float translateY, float rotation, boolean flipped, float scaleX, float scaleY, int color, Rect clip )
	{
		Canvas2.depth -= 1f;

		sprite.draw( gl );
		
		// An empty slot gets a new SpriteRenderer, and later frames reuse it.
		SpriteRenderer current = (SpriteRenderer)pool.get( batchCount );

		if ( current == null )
		{
			current = new SpriteRenderer();
			pool.set( batchCount, current );
		}
		
		batchCount++;
	
		// Example: once the 2000th entry is queued, batchCount is 2000, so the pool grows to 4000.
		if ( batchCount >= pool.size() )
		{
			pool.setSize( batchCount * 2 );
		}

		// since its reused
		current.depth = Canvas2.depth;
		current.mode = 0;
		current.sprite = sprite;
		current.translateX = translateX;
		current.translateY = translateY;
		current.rotation = rotation;
		current.flipped = flipped;
		current.scaleX = scaleX;
		current.scaleY = scaleY;
		current.color = color;
		// Copies the clip values instead of keeping the Rect, so the caller may change or reuse
		// its Rect afterwards.
		current.rect.x = clip.x;
		current.rect.y = clip.y;
		current.rect.width = clip.width;
		current.rect.height = clip.height;
	}	

	public final void enqueueRegion( GL10 gl, Response sprite
			  			, int srcX, int srcY, int srcW, int srcH
			  			, int dstX, int dstY, int dstW, int dstH
			  			, int color, Rect rect ) 
	{
		
		Canvas2.depth -= 1f;
		
		sprite.draw( gl );

		SpriteRenderer current = (SpriteRenderer)pool.get( batchCount );

		if ( current == null )
		{
			current = new SpriteRenderer();
			pool.set( batchCount, current );
		}
		
		batchCount++;
	
		if ( batchCount >= pool.size() )
		{
			pool.setSize( batchCount * 2 );
		}
		
		// since its reused
		current.depth = Canvas2.depth;
		// Mode 1 marks a region entry and mode 0 a sprite entry; the same pooled object serves
		// both.
		current.mode = 1;
		current.sprite = sprite;
		
		// The short casts keep only the low 16 bits, so a value outside -32768..32767 wraps
		// around.
		current.clipX = (short)srcX;
		current.clipY = (short)srcY;
		current.clipWidth = (short)srcW;
		current.clipHeight = (short)srcH;
		
		current.uvX = (short)dstX;
		current.uvY = (short)dstY;
		current.uvWidth = (short)dstW;
		current.uvHeight = (short)dstH;
		
		current.color = color;
		current.rect.x = rect.x;
		current.rect.y = rect.y;
		current.rect.width = rect.width;
		current.rect.height = rect.height;
		
	}

	/**
	 * Replays the queued entries in order. An entry the batch rejects makes the batch draw and
	 * reset, and that entry is tried again on the empty batch; the last entry forces a final draw.
	 */
	public final void flushBatch( Canvas2 canvas )
	{	
		batch.reset();
		
		for ( int i = 0; i < batchCount; i++ )
		{
			SpriteRenderer current = (SpriteRenderer)pool.get( i );
			
			// The second argument is true only for index 0. The i-- repeats the rejected entry
			// after the flush.
			if ( current.draw( batch, i == 0) ) // rejected: flush and retry this entry
			{
				batch.draw( canvas.gl );			
				batch.reset(); 
				i--;
			}
			else if (i == batchCount-1) // last
			{
				batch.draw( canvas.gl );			
				batch.reset();				
			}
		}
		
		// Drops the sprite references so pooled entries do not keep textures alive between frames.
		for ( int i = 0; i < batchCount; i++ )
		{
			SpriteRenderer current = (SpriteRenderer)pool.get( i );		
			current.sprite = null;
		}
		
		// The next frame fills the pool from slot 0 again.
		batchCount = 0;
	}
}
