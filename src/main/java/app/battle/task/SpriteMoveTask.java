package app.battle.task;

import app.city.view.VillageScene;
import app.layout2.LabelLayer;
import app.layout2.LayoutNode;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.ui.Action;

/**
 * Keeps a layout node over the pawn's screen x. State 0 grows the label width,
 * state 1 moves the node vertically and fades the label out in its second half.
 */
public final class SpriteMoveTask extends Action {
    public VillageScene scene = (VillageScene) placeholder;
    public LabelLayer effect;
    public LayoutNode sprite;

    public int state;          // current state
    public int nextState;      // next state to switch to (-1 = no change)
    public int step;              // current sub-step within the state
    public int duration;          // steps for state 1
    public int limit;             // steps for state 0
    public int startX, startY;
    public int endX, endY;
    public int extra;

    public SpriteMoveTask() {
    }

    /**
     * A state change resets step to 0, and it takes effect at the top of the next update.
     */
    @Override
    public final void update() {
        if (done) return;
        Input.consume();

        // Only values of 0 or more count as a request, so -1 means no change.
        if (nextState >= 0) {
            state = nextState;
            nextState = -1;
            step = 0;
        }

        switch (state) {
            case 0: { // grow the label width
                // set actor position
                int x = scene.mapView.viewport.toScreenX(scene.host.treasure.grid.cursor.x);
                int y = endY;
                // Positions are cast to short, so coordinates outside the short range wrap around.
                sprite.posX = (short) (x - sprite.width2 / 2);
                sprite.posY = (short) (y - sprite.height2 / 2);
                // set label width
                int width = MathUtil.scaleBetween(step, 0, endX, limit, startX);
                effect.width = width;
                // State 0 lasts limit + 1 frames, and the frame after the last one applies state
                // 1.
                if (step >= limit) {
                    nextState = 1;
                } else {
                    step++;
                }
                break;
            }

            case 1: { // move vertically and fade out
                // set actor position
                int x = scene.mapView.viewport.toScreenX(scene.host.treasure.grid.cursor.x);
                // y goes from endY back to startY over the course of duration.
                int y = MathUtil.scaleBetween(step, 0, endY, duration, startY);
                sprite.posX = (short) (x - sprite.width2 / 2);
                sprite.posY = (short) (y - sprite.height2 / 2);
                int mid = duration / 2;
                // The fade only begins past the midpoint, and the alpha runs from 255 at the
                // midpoint down to 0 at duration, so the label fades smoothly over the second half.
                if (step > mid) {
                    int alpha = MathUtil.scaleBetween(step, mid, 255, duration, 0);
                    effect.color = Canvas2.setAlpha(-1, alpha);
                }
                if (step >= duration) {
                    done = true;
                } else {
                    step++;
                }
                break;
            }
        }
    }

    @Override
    public final void draw(Canvas2 canvas) {
        sprite.draw(canvas);
    }
}
