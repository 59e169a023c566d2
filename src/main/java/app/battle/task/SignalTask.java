/*
 * Plays a signal effect over the target of the cursor tile while shaking the map view. Once the
 * sprite loads, it plays a sound and starts row 0. Each later update recenters the view near
 * target and pins the actor over the screen position of the tile target.
 */
package app.battle.task;

import app.city.view.VillageScene;
import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Point2;
import app.sprite.Sprite;
import app.ui.Action;

public final class SignalTask extends Action {
    public VillageScene scene = (VillageScene) placeholder;
    public Sprite actor = null;

    public boolean started;
    public Point2 target;

    public SignalTask() {
    }

    @Override
    public final void update() {
        if (done) return;
        Input.consume();

        if (started) {
            if (actor.advanceFrame()) {
                done = true;
                scene.mapView.centerOn(target.x, target.y);
            } else {
                // shake the view by one pixel depending on the frame
                int mod = actor.frameIndex % 2 == 1 ? -1 : 1;
                int offset = target.x + mod;
                scene.mapView.centerOn(offset, target.y);
            }
            // This placement also runs on the finishing update, after the view has been
            // recentered.
            int actorX = scene.mapView.viewport.toScreenX(scene.host.treasure.grid.cursor.tile.target.screenX);
            int actorY = scene.mapView.viewport.toScreenY(scene.host.treasure.grid.cursor.tile.target.screenY);
            actor.setScreenXY(actorX, actorY);
        } else {
            if (actor.stage.isLoaded()) {
                GameState app = GameState.getInstance();
                app.sound.play(55);
                started = true;
                actor.setFrame(0, 0);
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
