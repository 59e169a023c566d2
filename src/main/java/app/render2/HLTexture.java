package app.render2;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import engine.Actor;

/**
 * A decoded image and the GL texture it is uploaded to. The texture is a power of two on each
 * side; uScale and vScale give the part the image covers.
 */
public final class HLTexture extends Actor
{
	/** Encoded image data, kept until the upload. */
	public byte[] bytes;
	public Bitmap bitmap;
	public int width;
	public int height;
	public int texWidth;
	public int texHeight;
	public float uScale;
	public float vScale;
	/** GL texture name; 0 until uploaded. */
	public int textureId;
	/** Drop the bitmap and the bytes once uploaded. */
	public boolean recycle;

	/**
	 * Decodes PNG or JPEG data; throws when the data is no image.
	 */
	public HLTexture( byte[] data )
	{
		this( decode( data ), true );
		this.bytes = data;
	}

	public HLTexture( Bitmap bitmap, boolean recycle )
	{
		this.bitmap = bitmap;
		this.recycle = recycle;
		this.width = bitmap.getWidth( );
		this.height = bitmap.getHeight( );
		this.texWidth = powerOfTwo( this.width );
		this.texHeight = powerOfTwo( this.height );
		this.uScale = (float)this.width / this.texWidth;
		this.vScale = (float)this.height / this.texHeight;
	}

	private static Bitmap decode( byte[] data )
	{
		Bitmap bitmap = BitmapFactory.decodeByteArray( data, 0, data.length );
		if( bitmap == null )
			throw new IllegalArgumentException( "not an image" );
		return bitmap;
	}

	private static int powerOfTwo( int size )
	{
		int p = 1;
		while( p < size )
			p <<= 1;
		return p;
	}

	/**
	 * Uploads the image on the GL thread the first time; true once the texture exists.
	 */
	public final boolean ensureLoaded( GL10 gl )
	{
		if( this.textureId != 0 )
			return true;
		if( this.bitmap == null || gl == null )
			return false;
		int[] ids = new int[1];
		gl.glGenTextures( 1, ids, 0 );
		this.textureId = ids[0] != 0 ? ids[0] : 1;
		gl.glBindTexture( GL10.GL_TEXTURE_2D, this.textureId );
		gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR );
		gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR );
		// The image sits in the top left of the power-of-two texture, as RGBA bytes.
		ByteBuffer pixels = ByteBuffer.allocateDirect( this.texWidth * this.texHeight * 4 ).order( ByteOrder.nativeOrder( ) );
		IntBuffer rgba = pixels.duplicate( ).order( ByteOrder.BIG_ENDIAN ).asIntBuffer( );
		int[] row = new int[this.width];
		for( int y = 0; y < this.height; y++ )
		{
			this.bitmap.getPixels( row, 0, this.width, 0, y, this.width, 1 );
			for( int x = 0; x < this.width; x++ )
			{
				int c = row[x];
				rgba.put( y * this.texWidth + x, ( c << 8 ) | ( c >>> 24 ) );
			}
		}
		gl.glTexImage2D( GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, this.texWidth, this.texHeight, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels );
		// A kept texture (recycle off: a picked photo, whose bytes the avatar upload sends) keeps its source.
		if( this.recycle )
		{
			this.bytes = null;
			this.bitmap = null;
		}
		return true;
	}

	/**
	 * Re-encodes image data as PNG; data that does not decode is returned unchanged.
	 */
	public static byte[] toPngBytes( byte[] data )
	{
		Bitmap bitmap = BitmapFactory.decodeByteArray( data, 0, data.length );
		if( bitmap == null )
			return data;
		ByteArrayOutputStream out = new ByteArrayOutputStream( );
		bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
		return out.toByteArray( );
	}

	public static byte[] toJpegBytes( Bitmap bitmap )
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream( );
		bitmap.compress( Bitmap.CompressFormat.JPEG, 90, out );
		return out.toByteArray( );
	}
}
