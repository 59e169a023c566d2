package app.battle.task;

import app.city.view.VillageScene;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.sprite.Sprite;
import app.ui.Action;

/**
 * Moves an actor linearly from a start to an end screen position,
 * optionally advancing its tick on every step.
 */
public final class PathTask extends Action {
    public VillageScene scene = (VillageScene) placeholder;
    public Sprite actor = null;

    public int initX, initY;    // arguments for setFrame on startup
    public int startX, startY;  // start screen position
    public int endX, endY;      // end screen position
    public int step;            // steps taken so far
    public int duration;        // steps for the move
    public boolean loop;        // true = advance the tick on every step
    public boolean started;     // true once animation has started

    public PathTask() {
    }

    /**
     * setFrame and the start position are applied only once the stage is ready. Until then, steps
     * are not counted.
     */
    @Override
    public final void update() {
        if (done) return;
        Input.consume();

        if (started) {
            // step 0 gives the start and step == duration gives the end, so the move takes
            // duration + 1 updates.
            int x = MathUtil.scaleBetween(step, 0, startX, duration, endX);
            int y = MathUtil.scaleBetween(step, 0, startY, duration, endY);

            // update actor position
            actor.setScreenXY(x, y);

            // advance the tick, wrapping at 3600000
            if (loop) {
                // Each step adds 100000 to the tick, which wraps at 3600000, so it returns to its
                // start every 36 steps.
                actor.tick += 100000;
                if (actor.tick >= 3600000) actor.tick -= 3600000;
                else if (actor.tick < 0) actor.tick += 3600000;
            }

            // Exact equality is needed here: a negative duration would never finish.
            if (step == duration) {
                done = true;
            }
            step++;
        } else {
            if (actor.stage.isLoaded()) {
                started = true;
                actor.setFrame(initX, initY);
                actor.setScreenXY(startX, startY);
            }
        }
    }

    @Override
    public final void draw(Canvas2 canvas) {
        if (started) {
            actor.draw(canvas, 0, 0);
        }
    }
}
