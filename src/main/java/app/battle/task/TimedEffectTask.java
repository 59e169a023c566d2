package app.battle.task;

import app.city.view.VillageScene;
import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.sprite.Sprite;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;

/**
 * Plays an effect sprite once at a screen position, optionally
 * with a sound when it starts, then finishes.
 */
public final class TimedEffectTask extends Action {
    public VillageScene scene = (VillageScene) placeholder;
    public Sprite actor = null;

    public boolean started;        // true once animation has started
    public int animIndex;          // animation row index to play on startup
    public int x, y;               // screen position
    public int soundId;            // game sound id to play on startup (-1 = silent)
    // a flight: from the start to the end point in duration steps (step counts them); 0 stays put
    public int fromX, fromY, toX, toY;
    public int duration;
    public int step;

    public TimedEffectTask() {
    }

    /**
     * Sound, position and animation row are all applied together, on the first update where the
     * stage is ready. Before that, nothing is drawn.
     */
    @Override
    public final void update() {
        if (done) return;
        Input.consume();

        if (started) {
            if (step < duration) {
                step++;
                actor.setScreenXY(fromX + (toX - fromX) * step / duration, fromY + (toY - fromY) * step / duration);
            } else if (actor.advanceFrame()) {
                done = true;
            }
        } else {
            if (actor.stage.isLoaded()) {
                // A negative soundId means silent. StarBurstTask passes -1 for its stars.
                if (soundId >= 0) {
                    GameState app = GameState.getInstance();
                    app.sound.play(soundId);
                }
                actor.setScreenXY(x, y);
                started = true;
                actor.setFrame(animIndex, 0);
            }
        }
    }

    /**
     * The animation row is always reset to 0. The scene is taken from the current scene index at
     * the moment init is called.
     */
    public final void init(Listener listener, Sprite sprite, int x, int y, int soundId) {
        this.listener = listener;
        actor = sprite;
        this.animIndex = 0;
        this.soundId = soundId;
        GameState game = GameState.getInstance();
        scene = (VillageScene) Group.findChildAt(game.screens, game.sceneName, false);
        this.x = x;
        this.y = y;
    }

    /** Starts a flight at its start point. */
    public final void start() {
        this.x = fromX;
        this.y = fromY;
    }

    @Override
    public final void draw(Canvas2 canvas) {
        if (started) {
            actor.draw(canvas, 0, 0);
        }
    }
}
