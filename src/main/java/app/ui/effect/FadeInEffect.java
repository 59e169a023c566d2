/*
 * Draws the element's resource over bounds while the element is hidden, with alpha rising from 0
 * at startFrame to 255 at endFrame. When update reaches endFrame it makes the element visible and
 * ends the effect. From then on draw skips the overlay, so the element shows through its own
 * drawing.
 */
package app.ui.effect;

import app.anim2.FrameAnimation;
import app.layout2.IndexedElement;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;

public final class FadeInEffect extends FrameAnimation {
  public IndexedElement screen;
  public Rect bounds;

  @Override
  public final void update() {
    if (!done) {
      if (frame == endFrame) {
        screen.visible = true;
        done = true;
      } else frame++;
    }
  }

  @Override
  public final void draw(Canvas2 g) {
    if (!screen.visible) {
      int color = app.mathutil.Canvas2.packColor(MathUtil.scaleBetween(frame, startFrame, 0, endFrame, 255), 255, 255, 255);
      screen.getResource().draw(g, bounds.x, bounds.y, bounds.width, bounds.height, color);
    }
  }
}
