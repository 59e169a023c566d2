/*
 * The creator sets scene, actor and x/y directly, as DailyBoxStarTask does. update waits for the
 * stage to load, pins the sprite there and then advances it one frame per update. Unlike its
 * siblings, it leaves input alone.
 */
package app.battle.task;

import app.city.view.VillageScene;
import app.mathutil.Canvas2;
import app.sprite.Sprite;
import app.ui.Action;

/**
 * Plays an effect sprite once at a fixed screen position, then finishes.
 */
public final class FixedEffectTask extends Action {
    public VillageScene scene = (VillageScene) placeholder;
    public Sprite actor = null;
    public boolean started;
    public int x, y;

    public FixedEffectTask() {
    }

    @Override
    public final void update() {
        if (done) return;

        if (started) {
            if (actor.advanceFrame()) {
                done = true;
            }
        } else {
            if (actor.stage.isLoaded()) {
                actor.setScreenXY(x, y);
                started = true;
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
