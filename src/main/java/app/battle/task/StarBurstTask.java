package app.battle.task;

import app.city.view.VillageScene;
import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.treasure.ItemEntry;
import app.ui.Action;
import app.ui.Widget;

/**
 * Moves an animated actor from a start to an end screen position and
 * spawns little star effects around it on every step of the move.
 */
public final class StarBurstTask extends Action {
    public VillageScene scene = (VillageScene) placeholder;
    public Sprite actor = null;
    public GameState game = (GameState) placeholder;

    public boolean started;        // true once animation has started
    public int animIndex;          // animation row index to play on startup
    public int phase;              // 0 = waiting, 1 = moving
    public int count;              // map entry index updated at the end; also scales the initial wait
    public int startX, startY;     // start screen position
    public int endX, endY;         // end screen position
    public int elapsed;            // total elapsed frames
    public int step;               // steps taken while moving
    public int duration;           // steps for the move
    public int pendingPhase;       // next phase to transition to (-1 = no change)


    /**
     * Runs once per frame. Nothing happens until the actor's stage is ready; after that a pending
     * phase is applied before the phase logic, so a change requested in one frame takes effect in
     * the next.
     */
    @Override
    public final void update() {
        if (done) return;
        Input.consume();

        // Before start, elapsed still counts up, so frames spent loading also count toward the
        // phase 0 wait.
        if (started) {
            if (pendingPhase != -1) {
                phase = pendingPhase;
                pendingPhase = -1;
                switch (phase) {
                    case 0:
                        // Entering phase 0 gives the actor alpha 0 and entering phase 1 gives it
                        // alpha 255, so it stays invisible while waiting and appears when it
                        // starts moving.
                        actor.lastFrame = Canvas2.setAlpha(actor.lastFrame, 0);
                        break;
                    case 1:
                        actor.lastFrame = Canvas2.setAlpha(actor.lastFrame, 255);
                        break;
                }
            }
            switch (phase) {
                case 0: // wait before moving
                    // The wait grows with count: for count 3 the move begins once elapsed passes 6
                    // frames.
                    if (elapsed > count * 2) {
                        pendingPhase = 1;
                    }
                    break;

                case 1: // moving
                    // linearly interpolated actor position
                    int x = MathUtil.scaleBetween(step, 0, startX, duration, endX);
                    int y = MathUtil.scaleBetween(step, 0, startY, duration, endY);
                    actor.setScreenXY(x, y);
                    // advance the tick, wrapping at 3600000
                    actor.tick += 100000;
                    if (actor.tick >= 3600000) actor.tick -= 3600000;
                    else if (actor.tick < 0) actor.tick += 3600000;


                    int i;
                    // spawn littlestar effects at the actor position with some random jitter added.
                    for (i = 0; i < 3; i++) {
                        int rx = game.random.nextInt(-10, 10) + x;
                        int ry = game.random.nextInt(-10, 10) + y;
                        TimedEffectTask particle = new TimedEffectTask();
                        particle.init(null, game.pakCache.getPakByName(new Text("tmeffect_littlestar"), null), rx, ry, -1);
                        Widget.addTask(scene, particle);
                    }
                    // Equality is required here: if duration were negative, step would start above
                    // it and this branch would never run.
                    if (step == duration) {
                        // move finished: update the map entry
                        ItemEntry entry = (ItemEntry) game.treasure.grid.entries.getView(count);
                        // Copies the entry's Y into its X, exactly as the code is written.
                        entry.positionX = entry.positionY;
                        done = true;
                    }
                    step++;
                    break;
            }
        } else {
            // The start position and alpha 0 are set before the first draw, so the actor never
            // shows at a stale spot.
            if (actor.stage.isLoaded()) {
                started = true;
                actor.setFrame(animIndex, 0);
                actor.setScreenXY(startX, startY);
                actor.lastFrame = Canvas2.setAlpha(actor.lastFrame, 0);
            }
        }

        elapsed++;
    }

    /** Draws the actor once it has started. */
    @Override
    public final void draw(Canvas2 canvas) {
        if (started) {
            actor.draw(canvas, 0, 0);
        }
    }
}
