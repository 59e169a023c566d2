/*
 * Draws a string into a white, anti-aliased bitmap, wraps it in an HLTexture inside a Response,
 * and caches the result keyed by the text followed by the font size. A cache hit refreshes the
 * entry's last-use time and texture handle. On a miss, once the cache holds more than 200 entries,
 * one entry with the oldest last-use time is evicted before the new one is built. clearCache
 * empties the cache in one step.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Enumeration;

import engine.Actor;
import app.device.DeviceInfo;
import app.mathutil.Canvas2;
import app.mathutil.Clock;
import app.mathutil.RenderContext;
import app.mathutil.Response;
import app.mathutil.ScreenMetrics;
import ElviVex.ImageInfo;
import app.render2.HLTexture;

public final class TextTexture extends Actor 
{
	public Response texture;
	
	String text;
	int fontSize;
	int lastUsed;
	
	private TextTexture( String text, int fontSize )
	{
		this.text = text;
		this.fontSize = fontSize;
		this.lastUsed = Clock.currentSeconds();
	}
	
	private static RenderContext cache = new RenderContext();
		
	public static TextTexture obtain( String text, int textureId, int fontSize )
	{
		// Example key: text "Hi" at size 12 becomes "Hi12".
		TextTexture out = (TextTexture)cache.get( text + fontSize );
		
		if ( out != null )
		{
			out.lastUsed = Clock.currentSeconds();
			// Each hit overwrites the handle with the textureId just passed in.
			out.texture.imageData.handle = textureId;			
		}
		else
		{
			int MAX_TILES = 200;
		
			if ( cache.map.size() > MAX_TILES )
			{
				// evict the least recently used entry
				
				Enumeration<String> enumerator = cache.map.keys();
				String key = null;
				int time = Clock.currentSeconds();				
				String oldestKey = "";
				
				while ( enumerator.hasMoreElements() )
				{					
					key = enumerator.nextElement();

					if ( key == null)
						break;
					
					final TextTexture record = (TextTexture)cache.get( key );
					// The strict less-than skips entries used in the current second; the oldest
					// remaining entry is chosen.
					if ( record.lastUsed < time )
					{
						time = record.lastUsed;
						oldestKey = key;
					}
				}
				
				cache.removeKey( oldestKey );	
			}

			// Canvas2.paint is shared, so the colour, size and anti-alias settings made here stay
			// in effect for its other users.
			Paint s = Canvas2.paint;

			TextTexture _out = out = new TextTexture( text, fontSize );
			
			// Example: fontSize 16 on a wide screen at least 1920 wide is drawn at 64 px, in a
			// bitmap 66 px high with its baseline at y = 60.
			int scale = 2;
				
			if (ScreenMetrics.getWidth() >= 1920)
				scale = 4;
			
			s.setColor(0xFFFFFFFF);	
			final int adjustedFontSize = fontSize * ((DeviceInfo.isWideScreen())?scale:1);
			
			s.setTextSize( adjustedFontSize );
			s.setAntiAlias(true);
			
			final int width = (int)s.measureText( text );	    		        
	        final int height = 2 + adjustedFontSize;
	        
	        final Bitmap scratch = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	        final Canvas canvas = new Canvas( scratch );
	        
	        canvas.drawText(text, 0, adjustedFontSize - ((DeviceInfo.isWideScreen())?scale:1), s);	         
     
	        final HLTexture texture = new HLTexture(scratch, true);
	        final Response response = new Response();
	        response.imageData = new ImageInfo();
	        response.imageData.handle = textureId;
	        
	        response.imageData.imageData = texture;
	        _out.texture = response;
	        // Stores the same factor the text was enlarged by.
	        response.scale = (DeviceInfo.isWideScreen())?scale:1;
	        
	        cache.put( text + fontSize, out );
		}
		
		return out;
	}
	
	public static void clearCache()
	{
		cache = new RenderContext();
	}
}
