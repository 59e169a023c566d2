/*
 * Draws 2D graphics on top of OpenGL ES 1.0 (GL10): sprites, text, filled and outlined rectangles,
 * lines, nine-patches and tiled fills. Most drawing ends in drawSprite or drawSlice. These either
 * queue the quad in QuadRenderer with the current clip rectangle, when the static enabled flag is
 * set, or draw it at once without a clip. The clip rectangle starts as the whole screen, and save,
 * clipRect and restore work it as a stack. Colors are ARGB ints; scales use fixed point where
 * 10000 means 1.0, and drawImage rotations are in ten-thousandths of a degree. gl2 must be
 * assigned before any drawing, and the text size is static, so it is shared by every instance.
 */
package app.mathutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import ElviVex.ImageInfo;
import ElviVex.Sizes;
import engine.BaseRenderer;
import app.render.QuadRenderer;
import app.render.TextTexture;
import app.render2.BufferUtils;
import app.render2.HLTexture;

public final class Canvas2 extends BaseRenderer {

	/**
	 * GL context used by every draw call; the constructor leaves it unset, so it must be assigned
	 * before drawing.
	 */
	public GL10 gl2;
	/**
	 * Lazily built 1x1 white sprite that fillRect stretches; being static, one instance serves all
	 * canvases.
	 */
	private static Response cacheSprite;
	/**
	 * Current text size in pixels, shared by drawString, measureText and getFontHeight.
	 */
	static int textSize = Sizes.HEIGHT;
	/**
	 * When true, sprites and slices are queued with the clip rectangle; when false they are drawn
	 * at once and no clip is passed.
	 */
	public static boolean enabled = true;
	public static float scale = 1;
	/**
	 * Current clip; save pushes copies of it and clipRect and restore overwrite its fields in
	 * place.
	 */
	private app.mathutil.Rect clip;
	public ObjectList clipStack = new ObjectList();
	/**
	 * Shared paint used only to measure text; measureText changes its text size on each call.
	 */
	public static Paint paint = new Paint();
	/** Depth given to the quads drawn next. */
	public static int depth;
	public Canvas2() {
		super();
		// The screen size is read once here, so the initial clip covers the screen as it was at
		// construction.
		this.clip = new app.mathutil.Rect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
	}

	public static int getFont() {
		return textSize;
	}

	public final static int getAlpha(int color) {
		// The arithmetic shift sign-extends when alpha is 0x80 or more, and the mask keeps only
		// the byte: 0x80FFFFFF gives 0x80.
		return (color >> 24 ) & 0xFF;
	}

	public final static int setAlpha(int color, int alpha) {
		// Alpha above 255 keeps only its low byte, e.g. 0x1FF becomes 0xFF.
		return (color & ~0xFF000000) | ((alpha << 24) & 0xFF000000);
	}

	public final static int packColor(int a, int r, int g, int b) {
		// Each channel is masked to 8 bits, so packColor(255, 0x12, 0x34, 0x56) gives 0xFF123456.
		return ((a << 24) & 0xFF000000) | ((r << 16) & 0xFF0000)
				| ((g << 8) & 0xFF00) | (b & 0xFF);
	}

	public final static int withGreen(int color, int g) {
		return (color & ~0xFF00) | ((g << 8) & 0xFF00);
	}

	public final static int withRed(int color, int r) {
		return (color & ~0xFF0000) | ((r << 16) & 0xFF0000);
	}

	public final static int withBlue(int color, int b) {
		return (color & ~0xFF) | (b & 0xFF);
	}

	/** Multiplies two ARGB tints channel by channel, e.g. a widget's opacity and its
	 * pointer state; -1 (opaque white) leaves the other one as it is. */
	public final static int blend(int c1, int c2) {
		if (c1 == 0xFFFFFFFF) {
			return c2;
		} else if (c2 == 0xFFFFFFFF) {
			return c1;
		} else {
			// Each channel is the product of both bytes over 255. For 0x80FFFFFF with 0xFF808080,
			// alpha is 128*255/255 = 128 and each colour byte is 255*128/255 = 128, giving
			// 0x80808080. Each byte is written back to the position it came from.
			int a = ((c1 >> 24) & 0xFF) * ((c2 >> 24) & 0xFF) / 255;
			int r = (((c1) & 0xFF) * ((c2) & 0xFF) / 255) & 0xFF;
			int g = (((c1 >> 8) & 0xFF) * ((c2 >> 8) & 0xFF) / 255) & 0xFF;
			int b = (((c1 >> 16) & 0xFF) * ((c2 >> 16) & 0xFF) / 255) & 0xFF;
			return ((a << 24) & 0xFF000000) | (((b << 16) & 0xFF0000))
					| (g << 8) & 0xFF00 | r;
		}
	}

	// non-positive sizes select one of the preset text sizes
	public static final void setFont(int size) {
		if (size <= 0) {

			// Only -1, -2 and -3 map to 12, 16 and 20; any other non-positive value, such as 0 or
			// -4, is stored unchanged.
			switch (size) {
			case -1:
				size = 12;
				break;
			case -2:
				size = 16;
				break;
			case -3:
				size = 20;
				break;
			}
		}
		textSize = size;
	}

	private void drawString(String string, int x, int y, int color) {
		// Strings that are empty or only whitespace draw nothing; others get a text texture built
		// for this color and the current text size.
		if (string.trim().length() > 0) {
			drawSpriteRotated(TextTexture.obtain(string, color, textSize).texture, x, y, 0);
		}
	}

	public static int getFontHeight() {
		return textSize + 2;
	}

	public static final int measureText(String string) {
		// Screens at least 1920 wide measure one pixel larger, so measured widths can differ from
		// textSize on those screens.
		if(ScreenMetrics.screenWidth>=1920){
			paint.setTextSize(textSize+1);
		}else{
			paint.setTextSize(textSize);
		}
		
		return (int) paint.measureText(string);
	}

	public static final int measureText(Text string) {
		return measureText(string.value);
	}

	private int drawSequence(ObjectList sprites, int gap, Text text, int x, int y,
			int scaleX, int scaleY, int orientation, int c) {
		// The advance between glyphs comes from sprite 0 alone, so every glyph steps by that
		// sprite's width plus gap, scaled by scaleX/10000.
		Response sprite = (Response) sprites.get(0);
		int deltaX, deltaY;
		switch (orientation) {
		// Orientations 0 to 3 step along x, 2 and 3 leftwards; 4 to 7 step along y, 6 and 7
		// upwards; any other value does not move.
		case 0:
			deltaX = (sprite.getWidth() + gap) * scaleX / 10000;
			deltaY = 0;
			break;
		case 1:
			deltaX = (sprite.getWidth() + gap) * scaleX / 10000;
			deltaY = 0;
			break;
		case 2:
			deltaX = -(sprite.getWidth() + gap) * scaleX / 10000;
			deltaY = 0;
			break;
		case 3:
			deltaX = -(sprite.getWidth() + gap) * scaleX / 10000;
			deltaY = 0;
			break;
		case 4:
			deltaX = 0;
			deltaY = (sprite.getWidth() + gap) * scaleX / 10000;
			break;
		case 5:
			deltaX = 0;
			deltaY = (sprite.getWidth() + gap) * scaleX / 10000;
			break;
		case 6:
			deltaX = 0;
			deltaY = -(sprite.getWidth() + gap) * scaleX / 10000;
			break;
		case 7:
			deltaX = 0;
			deltaY = -(sprite.getWidth() + gap) * scaleX / 10000;
			break;
		default:
			deltaX = 0;
			deltaY = 0;
			break;
		}
		for (int n = 0; n < text.length(); n++) {
			// Glyph sprites are indexed by character code minus one, so character 1 uses sprite 0.
			Response element = (Response) sprites.get(text.charAt(n) - 1);
			switch (orientation) {
			case 0:
				// Dividing by 20000 gives half the scaled size, turning the pen position into the
				// glyph's centre.
				drawImage(element,
						x + element.getWidth() * scaleX / 20000, y
								+ element.getHeight() * scaleY / 20000, 0,
						false, scaleX, scaleY, c);
				break;
			case 1:
				drawImage(element,
						x + element.getWidth() * scaleX / 20000, y
								- element.getHeight() * scaleY / 20000, 1800000,
						true, scaleX, scaleY, c);
				break;
			case 2:
				drawImage(element,
						x - element.getWidth() * scaleX / 20000, y
								+ element.getHeight() * scaleY / 20000, 0, true,
						scaleX, scaleY, c);
				break;
			case 3:
				drawImage(element,
						x - element.getWidth() * scaleX / 20000, y
								- element.getHeight() * scaleY / 20000,
						1800000, false, scaleX, scaleY, c);
				break;
			case 4:
				drawImage(element,
						x + element.getHeight() * scaleY / 20000, y
								+ element.getWidth() * scaleX / 20000,
						2700000, true, scaleX, scaleY, c);
				break;
			case 5:
				drawImage(element,
						x - element.getHeight() * scaleY / 20000, y
								+ element.getWidth() * scaleX / 20000, 900000,
						false, scaleX, scaleY, c);
				break;
			case 6:
				drawImage(element,
						x + element.getHeight() * scaleY / 20000, y
								- element.getWidth() * scaleX / 20000,
						2700000, false, scaleX, scaleY, c);
				break;
			case 7:
				drawImage(element,
						x - element.getHeight() * scaleY / 20000, y
								- element.getWidth() * scaleX / 20000, 900000,
						true, scaleX, scaleY, c);
				break;
			}
			x += deltaX;
			y += deltaY;
		}
		// Returns the pen position after the last glyph: width 10, gap 2, scale 10000 and three
		// characters from x = 0 give 36.
		return orientation < 4 ? x : y;
	}

	public final int drawFlow(ObjectList sprites, int gap, Text text, int x, int y,
			int width, int height, int alignment, int orientation, int scaleX,
			int scaleY,int c) {
		IntPair dims = new IntPair();
		Response ch = (Response) sprites.get(0);
		if (orientation < 4) {
			// Total run length leaves out the trailing gap: width 10, gap 2, scale 10000 and three
			// characters give 36 - 2 = 34.
			dims.first = (ch.getWidth() + gap) * scaleX / 10000 * text.length()
					- gap * scaleX / 10000;
			dims.second = ch.getHeight() * scaleY / 10000;
		} else {
			dims.second = (ch.getWidth() + gap) * scaleX / 10000 * text.length()
					- gap * scaleX / 10000;
			dims.first = ch.getHeight() * scaleY / 10000;
		}
		// The run's extent, origin, box size and alignment go to MathUtil to place the run inside
		// the box.
		int xx = MathUtil.adjustByFlags(dims.first, x, width, alignment);
		int yy = MathUtil.adjustByAltFlags(dims.second, y, height, alignment);
		int answer = 0;
		// Orientations that run leftwards or upwards, or start mirrored, begin at the far edge of
		// the placed run, hence the added dims.
		switch (orientation) {
		case 0:
			answer = drawSequence(sprites, gap, text, xx, yy, scaleX, scaleY,
					orientation,c);
			break;
		case 1:
			answer = drawSequence(sprites, gap, text, xx, yy + dims.second,
					scaleX, scaleY, orientation,c);
			break;
		case 2:
			answer = drawSequence(sprites, gap, text, xx + dims.first, yy,
					scaleX, scaleY, orientation,c);
			break;
		case 3:
			answer = drawSequence(sprites, gap, text, xx + dims.first, yy
					+ dims.second, scaleX, scaleY, orientation,c);
			break;
		case 4:
			answer = drawSequence(sprites, gap, text, xx, yy, scaleX, scaleY,
					orientation,c);
			break;
		case 5:
			answer = drawSequence(sprites, gap, text, xx + dims.first, yy,
					scaleX, scaleY, orientation,c);
			break;
		case 6:
			answer = drawSequence(sprites, gap, text, xx, yy + dims.second,
					scaleX, scaleY, orientation,c);
			break;
		case 7:
			answer = drawSequence(sprites, gap, text, xx + dims.first, yy
					+ dims.second, scaleX, scaleY, orientation,c);
			break;
		}
		// Stays 0 for an orientation outside 0 to 7.
		return answer;
	}

	public final void drawLine(int x0, int y0, int x1, int y1, int c) {
		// Smoothing is turned on only for diagonal lines and switched off again after the draw.
		if (x1 != x0 && y1 != y0)
			gl2.glEnable(GL10.GL_LINE_SMOOTH);
		// Texturing is off for the untextured line and is switched back on afterwards, so the
		// caller's texture state is assumed to be on.
		gl2.glDisable(GL10.GL_TEXTURE_2D);
		gl2.glLoadIdentity();
		// The channel order follows ARGB: red from bits 16 to 23, alpha from the top byte.
		gl2.glColor4f(((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, ((c) & 0xFF) / 255f, ((c >> 24) & 0xFF) / 255f);
		FloatBuffer vertexBuffer = BufferUtils.allocateFloatBuffer(new float[] { x0, y0, 0, x1, y1, 0 });
		// The buffer holds colours for four vertices although only two are drawn.
		float gbuffer[] = new float[4 * 4];
		float r = ((c >> 16) & 0xFF) / 255f;
		float g = ((c >> 8) & 0xFF) / 255f;
		float b = ((c) & 0xFF) / 255f;
		float a = ((c >> 24) & 0xFF) / 255f;

		gbuffer[0] = r;
		gbuffer[1] = g;
		gbuffer[2] = b;
		gbuffer[3] = a;
		gbuffer[4] = r;
		gbuffer[5] = g;
		gbuffer[6] = b;
		gbuffer[7] = a;
		gbuffer[8] = r;
		gbuffer[9] = g;
		gbuffer[10] = b;
		gbuffer[11] = a;
		gbuffer[12] = r;
		gbuffer[13] = g;
		gbuffer[14] = b;
		gbuffer[15] = a;
		FloatBuffer colorBuffer = BufferUtils.allocateFloatBuffer(gbuffer);
		gl2.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl2.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		// Drawn immediately rather than queued, and the clip rectangle is not applied.
		gl2.glDrawArrays(GL10.GL_LINES, 0, 2);
		gl2.glEnable(GL10.GL_TEXTURE_2D);
		if (x1 != x0 && y1 != y0)
			gl2.glDisable(GL10.GL_LINE_SMOOTH);
	}

	public final void strokeRect(int x, int y, int width, int height, int s,
			int c)
	{
		// The four bands don't overlap at the corners. With x=0, y=0, 10x6 and s=1 they are
		// (0,0,9,1), (9,0,1,5), (1,5,9,1) and (0,1,1,5), so no pixel is filled twice.
		fillRect(x, y, width - s, s, c);
		fillRect(x + width - s, y, s, height - s, c);
		fillRect(x + s, y + height - s, width - s, s, c);
		fillRect(x, y + s, s, height - s, c);
	}

	/**
	 * Draws text in fg. Flag 0x8000 first draws a framed background box;
	 * the low nine flag bits select which of the 3x3 neighbouring offsets
	 * are drawn in bg as an outline.
	 */
	public final void drawOutlinedText(String text, int x, int y, int fg,
			int bg, int flags)
	{
		if ((flags & 0x8000) != 0) {
			int width = measureText(text);
			// The box leaves one pixel of bg around the text, and the frame is drawn one pixel
			// further out in fg.
			fillRect(x - 1, y - 1, width + 2, textSize + 2, bg);
			strokeRect(x - 2, y - 2, width + 4, textSize + 4, 1, fg);
			// Keeping only bit 0x10000 clears the nine outline bits, so after a box no outline
			// copies are drawn.
			flags &= 0x10000;
		}
		if (flags != 0) {
			// Bits are used row by row from the top-left: bit 0 is (x-1, y-1) and bit 8 is (x+1,
			// y+1). Thus 0x1EF draws all eight neighbours but not the centre.
			for (int dy = y - 1; dy <= y + 1; dy++)
				for (int dx = x - 1; dx <= x + 1; dx++, flags >>= 1)
					if ((flags & 1) != 0)
						drawString(text, dx, dy, bg);
		}
		// The foreground copy is drawn last so that it lies over the outline.
		drawString(text, x, y, fg);
	}

	public final void drawText(Text text, int x, int y, int fg, int bg,
			int flags)
	{
		drawOutlinedText(text.value, x, y, fg, bg, flags);
	}

	public final void drawTextAligned(Text text, int fg, int bg, int x, int y,
			int w, int h, int textFlags, int flags) {
		// Horizontal placement uses the measured text width; vertical placement uses textSize as
		// the height.
		drawText(text, MathUtil.adjustByFlags(measureText(text.value), x, w, flags), MathUtil.adjustByAltFlags(
				textSize, y, h, flags), fg, bg, textFlags);
	}

	public final void drawSprite(Response sprite, float x, float y, float r, boolean mirror,
			float scaleX, float scaleY, int color) {
			if (enabled) {
				QuadRenderer.instance.enqueueSprite(gl2, sprite, x, y, r,
						mirror, scaleX, scaleY, color, clip);
			} else {
				QuadRenderer.drawSprite(gl2, sprite, x, y, r, mirror, scaleX,
						scaleY, color);
			}

		
	}
	/**
	 * Draws a sprite with its top-left corner at (x, y), applying one of
	 * eight rotation/mirror transforms.
	 * 
	 * @param sprite
	 *            the sprite to be drawn
	 * @param x
	 *            the x-coordinate of the left edge of the sprite
	 * @param y
	 *            the y-coordinate of the top edge of the sprite
	 * @param transform
	 *            the transform
	 */
	public final void drawSpriteRotated(Response sprite, int x, int y,
			int transform) {
		float r = 0;
		boolean mirror = false;
		// Transforms 1 to 7 pick a mirror and rotation in degrees; 0 and any other value draw the
		// sprite unrotated.
		switch (transform) {
		case 1:
			mirror = true;
			r = 180;
			break;
		case 3:
			r = 180;
			break;
		case 2:
			mirror = true;
			break;
		case 4:
			r = 270;
			mirror = true;
			break;
		case 5:
			r = 90;
			break;
		case 6:
			r = 270;
			break;
		case 7:
			r = 90;
			mirror = true;
			break;
		}
		// Half the sprite's size turns the top-left corner into the centre that drawSprite
		// expects, at a scale of 1.
		float dx = sprite.getWidth() / 2f;
		float dy = sprite.getHeight() / 2f;

		drawSprite(sprite, x + dx, y + dy, r, mirror, 1, 1,
				sprite.loadState == 1 ? sprite.parentTile.texture.imageData.handle
						: sprite.imageData.handle);
	}

	public final void drawOriented(Response sprite, int x, int y,
			int orientation, int scaleX, int scaleY,int h) {
		// The same eight transforms as drawSpriteRotated, but (x, y) is taken as the centre and
		// rotations are in ten-thousandths of a degree; h is passed on as the color.
		switch (orientation) {
		case 0:
			drawImage(sprite, x, y, 0, false, scaleX, scaleY,h);
			break;
		case 1:
			drawImage(sprite, x, y, 1800000, true, scaleX, scaleY,h);
			break;
		case 2:
			drawImage(sprite, x, y, 0, true, scaleX, scaleY,h);
			break;
		case 3:
			drawImage(sprite, x, y, 1800000, false, scaleX, scaleY,h);
			break;
		case 4:
			drawImage(sprite, x, y, 2700000, true, scaleX, scaleY,h);
			break;
		case 5:
			drawImage(sprite, x, y, 900000, false, scaleX, scaleY,h);
			break;
		case 6:
			drawImage(sprite, x, y, 2700000, false, scaleX, scaleY,h);
			break;
		case 7:
			drawImage(sprite, x, y, 900000, true, scaleX, scaleY,h);
			break;
		}
	}

	public final void drawNinePatch(Response sprite, int left, int top,
			int borderWidth, int borderHeight, int x, int y, int width,
			int height, int c)
	{
		// The sprite is split into three columns and three rows. For a 30x30 sprite with left,
		// top, borderWidth and borderHeight all 10, right and bottomh are both 10.
		int sprite_w = sprite.getWidth();
		int sprite_h = sprite.getHeight();
		int bottom = top + borderHeight;
		int bottomh = sprite_h - bottom;
		int dy = y + height - bottomh;
		int left1 = left + borderWidth;
		int right = sprite_w - left1;
		int dx = x + width - right;
		// Centre slice, stretched both ways: drawn into a 100x60 box at (0,0), the 30x30 example
		// fills (10,10,80,40).
		drawSlice(sprite, left, top, borderWidth, borderHeight, x + left, y
				+ top, width - left - right, height - top - bottomh, c);
		// Left edge keeps its source width and stretches only vertically.
		drawSlice(sprite, 0, top, left, borderHeight, x, y + top, left, height
				- top - bottomh, c);
		// Right edge is placed at dx = x + width - right, which is 90 in the example.
		drawSlice(sprite, left1, top, right, borderHeight, dx, y + top, right,
				height - top - bottomh, c);
		// bottom middle
		drawSlice(sprite, left, bottom, borderWidth, bottomh, x + left, dy,
				width - left - right, bottomh, c);
		// top middle
		drawSlice(sprite, left, 0, borderWidth, top, x + left, y, width - left
				- right, top, c);
		// top left
		drawSlice(sprite, 0, 0, left, top, x, y, left, top, c);
		// top right
		drawSlice(sprite, left1, 0, right, top, dx, y, right, top, c);
		// bottom left
		drawSlice(sprite, 0, bottom, left, bottomh, x, dy, left, bottomh, c);
		// bottom right
		drawSlice(sprite, left1, bottom, right, bottomh, dx, dy, right, bottomh, c);

	}

	private void drawSlice(Response sprite, int srcX, int srcY,
			int srcWidth, int srcHeight, int dstX, int dstY, int dstWidth,
			int dstHeight, int c) {
		// Same queue-or-draw choice as drawSprite; only the queued path gets the clip.
		if (enabled) {
			QuadRenderer.instance.enqueueRegion(gl2, sprite, srcX, srcY,
					srcWidth, srcHeight, dstX, dstY, dstWidth, dstHeight, c, clip);
		} else {
			QuadRenderer.drawRegion(gl2, sprite, srcX, srcY, srcWidth, srcHeight,
					dstX, dstY, dstWidth, dstHeight, c);
		}

	}

	public final void drawTiled(Response sprite, int x, int y,
			int width, int height, int orientation, boolean horizontal,
			boolean vertical, int gap)
	{
		// The sprite is given the GL context first, and nothing is drawn until loaded2 reports it
		// ready.
		sprite.draw(gl2);
		if(!sprite.loaded2)
		{
			return;
		}
		
		
		
		// A zero width would divide by zero in the scale computations below.
		if (sprite.getWidth() ==0) {
			return;
		}

		// With both flags the sprite is stretched once over the whole box. For rotated
		// orientations (4 and up) its height spans the box width, so the scale axes swap. A 100x25
		// sprite in a 200x50 box at orientation 0 gets scaleX = scaleY = 20000.
		if (horizontal && vertical) {
			int scaleX;
			int scaleY;
			if (orientation < 4) {
				scaleX = width * 10000 / sprite.getWidth();
				scaleY = height * 10000 / sprite.getHeight();
			} else {
				scaleY = width * 10000 / sprite.getHeight();
				scaleX = height * 10000 / sprite.getWidth();
			}
			drawOriented(sprite, x + width / 2, y + height / 2, orientation,
					scaleX, scaleY,gap);
		} else {
			// Tiles can run past the box, so the clip is narrowed to it here and the old clip is
			// brought back by restore.
			save();
			clipRect(x, y, width, height);
			if (horizontal) {
				if (orientation < 4) {
					int scale = width * 10000 / sprite.getWidth();
					int step = sprite.getHeight();
					// Ceiling division: height 50 with a step of 20 gives three rows, and the part
					// past the box is clipped.
					int ocnt = (height + step - 1) / step;
					int l = x + width / 2;
					int t = y + sprite.getHeight() / 2;
					for (int v = 0; v < ocnt; v++) {
						// gap is passed through as the color argument of drawOriented.
						drawOriented(sprite, l, t, orientation, scale, 10000,gap);
						t += step;
					}
				} else {
					int scale = height * 10000 / sprite.getWidth();
					int step = sprite.getHeight();
					int ocnt = (width + step - 1) / step;

					int l = x + sprite.getHeight() / 2;
					int t = y + height / 2;
					for (int v = 0; v < ocnt; v++) {
						drawOriented(sprite, l, t, orientation, scale, 10000,gap);
						l += step;
					}
				}
			} else if (vertical) {
				if (orientation < 4) {
					int scale = height * 10000 / sprite.getHeight();
					int step = sprite.getWidth();
					int ocnt = (width + step - 1) / step;
					int l = x + sprite.getWidth() / 2;
					int t = y + height / 2;
					for (int h = 0; h < ocnt; h++) {
						drawOriented(sprite, l, t, orientation, 10000, scale,gap);
						l += step;
					}
				} else {
					int scale = width * 10000 / sprite.getHeight();
					int step = sprite.getWidth();
					int ocnt = (height + step - 1) / step;
					int l = x + width / 2;
					int t = y + sprite.getWidth() / 2;

					for (int h = 0; h < ocnt; h++) {
						drawOriented(sprite, l, t, orientation, 10000, scale,gap);
						t += step;
					}
				}
			} else {
				// With neither flag the sprite repeats at native size in a grid, with cell width
				// and height swapped for rotated orientations.
				int cellWidth;
				int cellHeight;
				int baseLeft;
				int baseTop;
				if (orientation < 4) {
					cellWidth = sprite.getWidth();
					cellHeight = sprite.getHeight();
					baseLeft = x + sprite.getWidth() / 2;
					baseTop = y + sprite.getHeight() / 2;
				} else {
					cellWidth = sprite.getHeight();
					cellHeight = sprite.getWidth();
					baseLeft = x + sprite.getHeight() / 2;
					baseTop = y + sprite.getWidth() / 2;
				}
				int hcnt = (width + cellWidth - 1) / cellWidth;
				int vcnt = (height + cellHeight - 1) / cellHeight;

				for (int v = 0; v < vcnt; v++) {
					int l = baseLeft;
					for (int h = 0; h < hcnt; h++) {
						drawOriented(sprite, l, baseTop, orientation, 10000,
								10000,gap);
						l += cellWidth;
					}
					baseTop += cellHeight;
				}
			}
			restore();
		}
	}

	public final void drawImage(Response sprite, int x, int y,
			int rotation, boolean mirror,
			final int u, final int w, int c) {
		// Fixed-point values become floats: 1800000 gives 180 degrees and 15000 gives a scale of
		// 1.5.
		drawSprite(sprite, x, y, rotation / 10000f, mirror,
				u / 10000f,
				w / 10000f,c);
	}

	
	public final void clear(int c) {

		fillRect(0, 0, ScreenMetrics.getWidth(), ScreenMetrics.getHeight(), c);
	}

	public final void setClip(int x, int y, int width, int height) {
		// A negative width or height is ignored, leaving the clip as it was.
		if (width >= 0 && height >= 0) {
			this.clip.x = x;
			this.clip.y = y;
			this.clip.width = width;
			this.clip.height = height;
		}
	}

	
	public final void fillRectOpaque(int x, int y, int w, int h, int hue) {

		// Forces full alpha and keeps hue's RGB: 0x123456 becomes 0xFF123456.
		fillRect(x, y, w, h, 0xFF000000 | hue);
	}

	
	public final void save() {

		// A copy is pushed, so later in-place changes to clip do not change the saved rectangle.
		app.mathutil.Rect copy = new app.mathutil.Rect(clip.x, clip.y, clip.width, clip.height);
		this.clipStack.add(copy);
	}

	public final void clipRect(int x, int y, int width, int height) {
		if (width >= 0 && height >= 0) {
			// Intersects the current clip with the given rectangle: (0,0,100,100) with
			// (50,80,100,100) gives (50,80,50,20).
			final int left = (this.clip.x > x) ? this.clip.x : x;
			final int top = (this.clip.y > y) ? this.clip.y : y;
			final int right = Math.min(this.clip.x + this.clip.width, x + width);
			final int bottom = Math
					.min(this.clip.y + this.clip.height, y + height);
			this.clip.x = left;
			this.clip.y = top;
			// When the rectangles don't overlap, the size goes negative and is stored here; the
			// setClip call below then writes nothing because it rejects negative sizes.
			this.clip.width = right - left;
			this.clip.height = bottom - top;

			this.setClip(this.clip.x, this.clip.y, this.clip.width,
					this.clip.height);
		}
	}

	/**
	 * Fills a rectangle with the given ARGB color by stretching a cached
	 * 1x1 white sprite.
	 * 
	 * @param x
	 *            left edge
	 * @param y
	 *            top edge
	 * @param w
	 *            width
	 * @param h
	 *            height
	 * @param c
	 *            color
	 */

	public final void fillRect(int x, int y, int w, int h, int c) {
		// The shared white sprite is built once, on first use, from a 1x1 ARGB_4444 bitmap painted
		// white.
		if (cacheSprite == null) {
			Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);

			Rect rect = new Rect(0, 0, 1, 1);
			canvas.drawRect(rect, paint);
			HLTexture texture = new HLTexture(bitmap, false);
			cacheSprite = new Response();
			cacheSprite.imageData = new ImageInfo();
			cacheSprite.imageData.imageData = texture;
		}
		// The sprite is 1x1, so scaling by w and h gives a w-by-h quad, centred at the middle of
		// the rectangle.
		drawSprite(cacheSprite, x + (w / 2), y + (h / 2), 0, false, w, h, c);
	}

	public final void restore() {

		// Each restore must pair with an earlier save, since it reads the entry at size() - 1
		// before removing it.
		app.mathutil.Rect prev = (app.mathutil.Rect) this.clipStack.get(this.clipStack.size() - 1);
		this.setClip(prev.x, prev.y, prev.width, prev.height);
		this.clipStack.removeAt(this.clipStack.size() - 1);
	}

}
