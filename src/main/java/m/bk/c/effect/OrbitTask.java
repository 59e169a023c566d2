/*
 * Spirals a sprite around centerX, centerY. Each update advances an angle by a speed that grows by
 * 2 per frame, and places the sprite at a distance derived from frame, radius and duration. Scale
 * follows frame between alphaStart and alphaEnd, and from frame duration-3 onward the frame's
 * alpha is also rewritten. The sprite is only moved once its stage has loaded. When frame reaches
 * duration, done is set and the sprite's final screen position is left in listenerTarget.
 */
package m.bk.c.effect;

import app.mathutil.Canvas2;
import app.mathutil.FixedMath;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Point2;
import app.sprite.Sprite;
import app.model2.Pet;
import app.ui.Action;

/*
 * Spirals a sprite in towards a centre point while scaling it and fading it out near the end.
 */
public final class OrbitTask extends Action {
    public boolean started;
    public int offsetX;
    public int segment;
    public int centerX;
    public int centerY;
    public int duration;
    public int frame;
    public Pet path;
    public int alphaEnd;
    public int alphaStart;
    public int angle;
    public int radius;
    public int speed;
    public Sprite effect = null;

    @Override
    public final void update() {
        if (!done) {
            Input.consume();
            int m = MathUtil.scaleBetween(frame, 0, radius, duration, 0);
            angle += FixedMath.fromInt(speed);
            speed += 2;
            // sin and cos are fixed-point, so each product with m is converted back to int before
            // the result is subtracted from the centre.
            int sin = FixedMath.sin(angle);
            int cos = FixedMath.cos(angle);
            int dy = sin * m;
            dy = FixedMath.toInt(dy);
            int dx = cos * m;
            dx = FixedMath.toInt(dx);
            int originX = centerX - dx;
            int originY = centerY - dy;
            int scale = MathUtil.scaleBetween(frame, 0, alphaEnd, duration, alphaStart);
            int n = duration - 3;

            if (started) {
                effect.setScreenXY(originX, originY);
                effect.scaleX = scale;
                effect.scaleY = effect.scaleX;
                int alpha = MathUtil.scaleBetween(frame, n, 255, duration, 0);

                // Example: duration 20 gives n 17, so alpha is written on frames 17, 18, 19 and
                // 20. The update at frame 20 still runs before done is set.
                if (frame >= n) {
                    effect.lastFrame = Canvas2.setAlpha(effect.lastFrame, alpha);
                }
            } else if (effect.stage.isLoaded()) {
                started = true;
            }

            if (frame == duration) {
                done = true;
                Point2 p = new Point2();
                p.x = effect.screenX;
                p.y = effect.screenY;
                listenerTarget = p;
            }

            frame += 1;
        }
    }

    @Override
    public final void draw(Canvas2 surface) {
        if (started) {
            effect.draw(surface, 0, 0);
        }
    }
}
