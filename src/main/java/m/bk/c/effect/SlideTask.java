/*
 * Slides a sprite sideways with a velocity that shrinks each loaded frame. Its vertical position,
 * its scale and, near the end, its alpha follow frame5 over length frames. offset and position are
 * handed to setFixPosition as fixed-point values. The run ends after length frames, or earlier
 * once past the halfway frame if the sprite crosses threshold.
 */
package m.bk.c.effect;

import app.anim2.FrameAnimation;
import app.mathutil.Canvas2;
import app.mathutil.FixedMath;
import app.mathutil.MathUtil;
import app.sprite.Sprite;

/*
 * Slides a sprite sideways while shrinking it and fading it out near the end.
 */
public final class SlideTask extends FrameAnimation {
    public int startX;
    public int startY;
    public int endX;
    public int length;
    public int frame5;
    public int offset;
    public int position;
    public int velocity;
    public int accel;
    public int threshold;
    public int direction;
    public int duration;
    public Sprite effect = null;

    @Override
    public final void update() {
        if (!done) {
            offset += velocity * direction;
            position = MathUtil.scaleBetween(frame5, 0, duration, length, endX);
            position = FixedMath.fromInt(position);

            if (effect.stage.isLoaded()) {
                effect.cycleFrame();
                effect.setFixPosition(offset, position);

                // Both branches lower velocity by delta times the size of direction, so the sprite
                // slows whichever way it moves. A direction of 0 leaves velocity unchanged.
                if (direction < 0) {
                    int delta = FixedMath.addScaled(1, 200);
                    velocity += delta * direction;
                } else {
                    int delta = FixedMath.addScaled(1, 200);
                    velocity -= delta * direction;
                }

                int n = length - 3;

                if (frame5 >= n - 3) {
                    int alpha = MathUtil.scaleBetween(frame5, n, 255, length, 0);
                    effect.lastFrame = Canvas2.setAlpha(effect.lastFrame, alpha);
                }

                int scale = MathUtil.scaleBetween(frame5, 0, 10000, length, 5000);
                effect.scaleX = scale;
                effect.scaleY = effect.scaleX;
            }

            int n = length / 2;

            // Example: length 30 gives n 15, so from frame 16 a sprite with direction > 0 ends as
            // soon as its screenX is below threshold.
            if (frame5 > n) {
                if (direction > 0) {
                    if (effect.screenX < threshold) {
                        done = true;
                    }
                } else if (effect.screenX > threshold) {
                    done = true;
                }
            }

            frame5 += 1;

            // The increment comes first, so with length 30 the last update runs with frame5 at 29.
            if (frame5 >= length) {
                done = true;
            }
        }
    }

    @Override
    public final void draw(Canvas2 surface) {
        if (effect.stage.isLoaded() && effect.visible) {
            effect.cycleFrame();
            effect.draw(surface, 0, 0);
        }
    }
}
