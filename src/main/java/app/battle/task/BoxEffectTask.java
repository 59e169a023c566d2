/*
 * Plays the box effect once. init resolves the current village scene and the effect sprite, and
 * resets elapsed. update then waits for the sprite to load before placing it and starting. After
 * that it advances one frame per update until the animation reports its end, swallowing input on
 * every update.
 */
package app.battle.task;

import app.city.view.VillageScene;
import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.treasure.Stage;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;

/**
 * Plays the box effect once, slightly below the screen center, with a sound.
 * The given stage is handed to the listener.
 */
public final class BoxEffectTask extends Action {
    public VillageScene scene = (VillageScene) placeholder;
    public Sprite actor = null;

    public boolean started;
    public int elapsed;
    public int centerX, centerY;

    public BoxEffectTask() {
    }

    @Override
    public final void update() {
        if (done) return;
        Input.consume();

        if (started) {
            if (actor.advanceFrame()) {
                done = true;
            }
        } else {
            // Nothing is placed or sounded until the stage is loaded, so a slow load only delays
            // the effect.
            if (actor.stage.isLoaded()) {
                actor.setScreenXY(centerX, centerY);
                started = true;
                scene.host.sound.play(58);
            }
        }
    }

    public final void init(Listener handle, Stage stage) {
        this.listener = handle;
        elapsed = 0;
        this.listenerTarget = stage;
        GameState game = GameState.getInstance();
        scene = (VillageScene) Group.findChildAt(game.screens, game.sceneName, false);
        actor = scene.host.pakCache.getPakByName(new Text("tmeffect_qianxiBox"), null);
        int i = ScreenMetrics.getScaledWidth();
        centerX = i / 2;
        int j = ScreenMetrics.getScaledHeight();
        // The effect sits forty pixels below center: a 320-high screen gives centerY 200.
        centerY = j / 2 + 40;
    }

    @Override
    public final void draw(Canvas2 canvas) {
        if (started) {
            actor.draw(canvas, 0, 0);
        }
    }
}
