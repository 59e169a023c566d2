/*
 * Plays the boss effect once at the screen center. init finds the current village scene and the
 * effect sprite. update waits for the sprite's stage to load, then places it, plays a start sound
 * and selects animation row phase. After that it advances one frame per update until the row ends,
 * and it swallows input on every update. draw renders nothing until the effect has started.
 */
package app.battle.task;

import app.city.view.VillageScene;
import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;

public final class BossEffectTask extends Action {
    public GameState app = (GameState) placeholder;
    public VillageScene scene = (VillageScene) placeholder;
    public Sprite actor = null;

    public boolean started;     // true once animation has started
    public int phase;           // animation row to play; above 0 also selects the sounds
    public int centerX, centerY; // screen center (fixed)

    public BossEffectTask() {}

    @Override
    public final void update() {
        if (done) return;
        Input.consume();

        if (started) {
            if (actor.advanceFrame()) {
                done = true;
            } else if (phase > 0) {
                // When phase is above 0, a second sound plays as the row reaches frame 12. Phase 0
                // plays only the start sound.
                if (actor.frameIndex == 12) {
                    app.sound.play(52);
                }
            }
        } else {
            if (actor.stage.isLoaded()) {
                if (phase > 0) {
                    app.sound.play(54);
                } else {
                    app.sound.play(52);
                }
                actor.setScreenXY(centerX, centerY);
                started = true;
                actor.setFrame(phase, 0);
            }
        }
    }

    public final void init(Listener listener, int sequence) {
        int centerY;
        int centerX;
        // The locals are named crosswise: this centerY holds half the width. The assignments below
        // cross them back, so the fields end as half width and half height, for example 240 and
        // 160 on a 480 by 320 screen.
        centerY = ScreenMetrics.getScaledWidth() / 2;
        centerX = ScreenMetrics.getScaledHeight() / 2;
        this.listener = listener;
        this.phase = sequence;
        app = GameState.getInstance();
        scene = (VillageScene) Group.findChildAt(app.screens, app.sceneName, false);
        actor = scene.host.pakCache.getPakByName(new Text("tmeffect_qianxiBoss"), null);
        this.centerX = centerY;
        this.centerY = centerX;
    }

    @Override
    public final void draw(Canvas2 canvas) {
        if (started) {
            actor.draw(canvas, 0, 0);
        }
    }
}
