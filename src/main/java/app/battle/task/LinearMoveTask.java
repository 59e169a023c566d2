package app.battle.task;

import app.city.view.VillageScene;
import app.layout2.NestedEffectLayer;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.sprite.Sprite;
import app.ui.Action;

/**
 * Moves an actor from start x/y to end x/y over a fixed number of steps
 * and keeps the marker hidden while drawing.
 */
public final class LinearMoveTask extends Action {
    public VillageScene scene = (VillageScene) placeholder;
    public Sprite actor = null;
    public NestedEffectLayer marker;

    public int step;              // current sub-step within animation
    public int duration;          // steps for the move
    public int startX, startY;
    public int endX, endY;

    public LinearMoveTask() {
    }

    /**
     * Unlike PathTask, this task moves the actor from the first update without waiting for its
     * stage to be ready.
     */
    @Override
    public final void update() {
        if (done) return;
        Input.consume();

        int x = MathUtil.scaleBetween(step, 0, startX, duration, endX);
        int y = MathUtil.scaleBetween(step, 0, startY, duration, endY);

        // update actor position
        actor.setScreenXY(x, y);

        // It finishes at step == duration, after duration + 1 updates, with the last one landing
        // on the end point.
        if (step == duration) {
            done = true;
        }
        step++;
    }

    @Override
    public final void draw(Canvas2 canvas) {
        actor.draw(canvas, 0, 0);

        // hide the marker
        marker.visible = false;
    }
}
