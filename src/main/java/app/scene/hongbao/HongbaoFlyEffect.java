/*
 * Moves a sprite layer in a straight path from a start point to an end point over a fixed number
 * of updates, then sets done. Until the layer's stage reports loaded, update only polls. After
 * that, each update places the layer at the point for the current step and, when speedUp is set,
 * also advances the layer's tick. Input.reset is called on every update until done.
 */
package app.scene.hongbao;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.sprite.Sprite;
import app.ui.Action;

public final class HongbaoFlyEffect extends Action {
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public int step;
    public int steps;
    public boolean started;
    public boolean speedUp;
    /**
     * Must be set before the first update, which dereferences it.
     */
    public Sprite fxLayer = null;

    @Override
    public void update() {
        if (!done) {
            Input.reset();
            if (started) {
                int x = MathUtil.scaleBetween(step, 0, startX, steps, endX);
                int y = MathUtil.scaleBetween(step, 0, startY, steps, endY);
                fxLayer.setScreenXY(x, y);
                if (speedUp) {
                    // advance and wrap the tick counter within one full cycle
                    fxLayer.tick += 500_000;
                    // Example: a tick of 3,400,000 becomes 3,900,000 and wraps to 300,000.
                    if (fxLayer.tick >= 3_600_000) {
                        fxLayer.tick -= 3_600_000;
                    } else if (fxLayer.tick < 0) {
                        fxLayer.tick += 3_600_000;
                    }
                }
                // With steps at 15, the layer is placed for steps 0 through 15, so done is set on
                // the sixteenth placing update.
                if (step == steps) {
                    done = true;
                }
                step++;
            } else {
                boolean ok = fxLayer.stage.isLoaded();
                if (ok) {
                    started = true;
                    fxLayer.setFrame(1, 0);
                    fxLayer.setScreenXY(startX, startY);
                }
            }
        }
    }

    @Override
    public void draw(Canvas2 canvas) {
        if (started) {
            fxLayer.draw(canvas, 0, 0);
        }
    }
}
