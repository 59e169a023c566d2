/*
 * Waits for the effect sprite to load, then plays a sound and advances the animation one frame per
 * update, swallowing input throughout. draw places the effect relative to the grid cursor.
 */
package app.battle.task;

import app.city.view.VillageScene;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Point2;
import app.sprite.Sprite;
import app.ui.Action;

/**
 * Plays an effect sprite over the pawn with a sound. When the animation
 * completes, hands x/y to the listener as a Point2.
 */
public final class ResultTask extends Action {
    public VillageScene scene = (VillageScene) placeholder;
    public Sprite actor = null;

    public boolean started;
    public int x, y;

    public ResultTask() {
    }

    @Override
    public final void update() {
        if (done) return;
        Input.consume();

        if (started) {
            if (actor.advanceFrame()) {
                Point2 point = new Point2();
                point.x = x;
                point.y = y;
                // x and y are only returned here; they play no part in where the effect is drawn.
                listenerTarget = point;
                done = true;
            }
        } else {
            if (actor.stage.isLoaded()) {
                started = true;
                scene.host.sound.play(57);
            }
        }
    }

    @Override
    public final void draw(Canvas2 canvas) {
        if (!started) {
            return;
        }
        // The offset is recomputed from the cursor on every draw, so the effect follows the cursor
        // if it moves.
        int screenX = scene.mapView.viewport.toScreenX(scene.host.treasure.grid.cursor.x);
        int screenY = scene.mapView.viewport.toScreenY(scene.host.treasure.grid.cursor.y);
        actor.draw(canvas, screenX, screenY);
    }
}
