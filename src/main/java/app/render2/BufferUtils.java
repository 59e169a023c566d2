package app.render2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Direct buffers in the platform's byte order, as GL reads them.
 */
public final class BufferUtils
{
	public static FloatBuffer allocateFloatBuffer( int count )
	{
		return ByteBuffer.allocateDirect( count * 4 ).order( ByteOrder.nativeOrder( ) ).asFloatBuffer( );
	}

	/**
	 * The buffer holds a copy of values and is rewound to its start.
	 */
	public static FloatBuffer allocateFloatBuffer( float[] values )
	{
		FloatBuffer buffer = allocateFloatBuffer( values.length );
		buffer.put( values );
		buffer.rewind( );
		return buffer;
	}

	public static ShortBuffer allocateShortBuffer( int count )
	{
		return ByteBuffer.allocateDirect( count * 2 ).order( ByteOrder.nativeOrder( ) ).asShortBuffer( );
	}
}
