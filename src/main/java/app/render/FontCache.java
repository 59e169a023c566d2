/*
 * Resolves a texture and image id pair to a cached Response in two steps: the static keyMap turns
 * the key "textureId_imageId" into "textureId_sourceId", and findTexture then fetches that second
 * key from regularTextures. It returns null when either step misses.
 */
package app.render;

import java.util.Hashtable;

import engine.Actor;
import app.mathutil.RenderContext;
import app.mathutil.Response;

public final class FontCache extends Actor
{
	public static Hashtable<String,String> keyMap = new Hashtable<String,String>();
	public RenderContext regularTextures = new RenderContext();
	public RenderContext fallbackTextures =  new RenderContext();	

	public final Response findTexture( int textureId, int imageId )
	{
		String textureKey = makeKey(textureId, imageId);
		textureKey = lookupKey( textureId, imageId );

		if ( textureKey != null && regularTextures.hasKey(textureKey ) )
		{
			return (Response)regularTextures.get( textureKey );
		}
		
		return null;
	}
	
	public static String lookupKey( int textureId, int imageId )
	{
		String textureKey = makeKey( textureId, imageId );

		if ( keyMap.containsKey( textureKey ) )
		{
			return keyMap.get( textureKey );
		}

		return null;
	}	

	/**
	 * Example: registerKey(3, 7, 1) maps "3_7" to "3_1", so findTexture(3, 7) returns the
	 * regularTextures entry under "3_1". Registering the same pair again replaces the mapping.
	 */
	public static void registerKey( int textureId, int imageId, int sourceId )
	{
		String textureKey = makeKey( textureId, imageId );
		String sourceKey = "" + textureId + "_" + sourceId;
		
		keyMap.put( textureKey, sourceKey );
	}

	private static String makeKey( int textureId, int imageId )
	{
		return "" + textureId + "_" + imageId;		
	}	
}
