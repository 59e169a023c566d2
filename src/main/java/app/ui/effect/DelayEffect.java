/*
 * Fades a nested effect layer out after waiting delay ticks. update counts the delay down, then
 * advances frame until endFrame hides the layer and ends the effect. draw maps frame to an alpha
 * going from 255 at startFrame to 0 at endFrame and stores it, packed with full white, as the
 * layer's lastFrame.
 */
package app.ui.effect;

import app.anim2.FrameAnimation;
import app.layout2.NestedEffectLayer;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;

public final class DelayEffect extends FrameAnimation {
  public NestedEffectLayer screen;
  public int delay;

  @Override
  public final void update() {
    if (!done) {
      if (delay > 0) delay--;
      if (delay <= 0) {
        if (frame == endFrame) {
          screen.visible = false;
          done = true;
        } else frame++;
      }
    }
  }

  @Override
  public final void draw(Canvas2 g) {
    int alpha = MathUtil.scaleBetween(frame, startFrame, 255, endFrame, 0);
    screen.effect.lastFrame = app.mathutil.Canvas2.packColor(alpha, 255, 255, 255);
  }
}
