package app.bot.task;

import app.mathutil.Canvas2;
import engine.Actor;

/**
 * Draws the frame a guide task puts around the control or building the player is to press.
 */
public final class Highlighter extends Actor {
	// Frame line width in pixels
	public int lineWidth = 3;
	// The pointer drawn over a highlighted spot (frame 4 while shown)
	public app.sprite.Sprite pointerSprite;

	public void drawFrame(Canvas2 g, int x, int y, int width, int height, int color) {
		g.strokeRect(x, y, width, height, this.lineWidth, color);
	}
}
