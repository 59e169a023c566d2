package game.tutorial;

import app.anim2.FrameAnimation;
import app.mathutil.Canvas2;
import app.ui.Widget;

/**
 * A short wobble animation that moves a widget up and down by 2 pixels
 * every frame until the end frame is reached.
 */
public final class WobbleAnimation extends FrameAnimation {

	/** The widget to wobble. */
	public Widget sprite = (Widget) placeholder;

	@Override
	public final void update() {
		if (!done) {

			/* wobble back and forth */
			if (frame % 2 == 0)
				sprite.top += 2;
			else
				sprite.top -= 2;

			/* complete */
			if (frame == endFrame)
				done = true;
			else
				frame++;
		}
	}

	@Override
	public final void draw(Canvas2 g) {}
}
