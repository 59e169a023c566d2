package app.render2;

import java.nio.FloatBuffer;

/**
 * A float buffer that is filled quad by quad and handed to GL as one array.
 */
public final class VertexBuffer
{
	public FloatBuffer floatBuffer;

	public VertexBuffer( int capacity )
	{
		this.floatBuffer = BufferUtils.allocateFloatBuffer( capacity );
	}

	public final void rewind( )
	{
		this.floatBuffer.rewind( );
	}

	public final void putFloats( float[] values )
	{
		this.floatBuffer.put( values );
	}

	/**
	 * Doubles the capacity; what was written so far is kept and writing goes on after it.
	 */
	public final void grow( )
	{
		FloatBuffer old = this.floatBuffer;
		int written = old.position( );
		FloatBuffer bigger = BufferUtils.allocateFloatBuffer( old.capacity( ) * 2 );
		old.rewind( );
		bigger.put( old );
		bigger.position( written );
		this.floatBuffer = bigger;
	}
}
