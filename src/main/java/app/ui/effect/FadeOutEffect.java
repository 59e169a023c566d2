/*
 * Fades out an element's resource drawn over bounds, with alpha falling from 255 at startFrame to
 * 0 at endFrame as update advances frame.
 */
package app.ui.effect;

import app.anim2.FrameAnimation;
import app.layout2.IndexedElement;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;

public final class FadeOutEffect extends FrameAnimation {
  public IndexedElement screen;
  public Rect bounds;

  @Override
  public final void update() {
    if (!done) {
      // Hiding the element on every tick keeps draw painting the overlay until the fade ends, and
      // the element is still hidden when done is set.
      screen.visible = false;
      if (frame == endFrame) done = true;
      else frame++;
    }
  }

  @Override
  public final void draw(Canvas2 g) {
    if (!screen.visible) {
      int color = app.mathutil.Canvas2.packColor(MathUtil.scaleBetween(frame, startFrame, 255, endFrame, 0), 255, 255, 255);
      screen.getResource().draw(g, bounds.x, bounds.y, bounds.width, bounds.height, color);
    }
  }
}
