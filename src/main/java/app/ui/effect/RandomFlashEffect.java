/*
 * Animates two nested effect layers together. On each tick the first layer is hidden and its
 * animation index is reset to lastValue, while the second layer is switched to a new random index.
 * draw moves the hidden first layer from startX/startY toward endX/endY, with alpha rising from 0
 * toward 255. The frame advances only after delay reaches zero. At endFrame the first layer
 * becomes visible, the second takes the first layer's animation index, and the effect ends.
 */
package app.ui.effect;

import app.anim2.FrameAnimation;
import app.config.GameState;
import app.layout2.NestedEffectLayer;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;

public final class RandomFlashEffect extends FrameAnimation {
  public NestedEffectLayer screen;
  public NestedEffectLayer secondScreen;
  public int delay;
  public int startX;
  public int endX;
  public int startY;
  public int endY;
  public int lastValue;

  @Override
  public final void update() {
    if (!done) {
      if (delay > 0) delay--;
      screen.visible = false;
      // Puts the first layer back on lastValue whenever its animation index has changed.
      if (lastValue != screen.effect.animIndex) screen.effect.setFrame(lastValue, 0);
      GameState gameState = GameState.getInstance();
      // keep rolling until the second layer shows a different action than before
      short attr = secondScreen.effect.animIndex;
      while (attr == secondScreen.effect.animIndex) {
        // The loop ends only when this call yields an index other than the one read just before
        // it.
        int val = gameState.random.nextInt(0, 4);
        secondScreen.effect.setFrame(val, 0);
      }
      // The delay holds back only frame progress; hiding and random switching run from the first
      // tick.
      if (delay <= 0) {
        if (frame == endFrame) {
          screen.visible = true;
          secondScreen.effect.setFrame(screen.effect.animIndex, 0);
          done = true;
        } else frame++;
      }
    }
  }

  @Override
  public final void draw(Canvas2 g) {
    if (!screen.visible) {
      // Position and alpha are all derived from the same frame, so movement and fade-in stay in
      // step.
      int x = MathUtil.scaleBetween(frame, startFrame, startX, endFrame, endX);
      int y = MathUtil.scaleBetween(frame, startFrame, startY, endFrame, endY);
      int alpha = MathUtil.scaleBetween(frame, startFrame, 0, endFrame, 255);
      screen.effect.lastFrame = app.mathutil.Canvas2.packColor(alpha, 255, 255, 255);
      screen.effect.draw(g, x, y);
    }
  }
}
