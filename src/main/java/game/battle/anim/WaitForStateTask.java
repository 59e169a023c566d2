/*
 * Resets the card panels and then waits on scene state. On entering phase 0 it resets the card
 * panel and clears the hand view's item, then waits for the discard layer's scrollOffset to drop
 * below 200. Phase 1 advances the hand view by 5 each frame until its progress reaches 0xC0. On
 * entering phase 2 it refills bufferB from holdSlots and rebuilds the hand panel, then finishes
 * once the hand layer's scrollOffset drops below 200. No step counter is kept; only scene values
 * move the phases. nextPhase starts at Java's default 0, so the first update enters phase 0.
 */
package game.battle.anim;

import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.skill2.VillageShardScreen;
import app.ui.Action;

/// Resets the card panels and waits for the layers to slide into place.
public final class WaitForStateTask extends Action {

    public VillageShardScreen scene = (VillageShardScreen) placeholder;

    public int phase;
    public int nextPhase;

    public WaitForStateTask() {
    }

    @Override
    public final void update() {
        if (done) {
            return;
        }
        Input.consume();
        if (nextPhase != -1) {
            phase = nextPhase;
            nextPhase = -1;
            switch (phase) {
                case 0:
                    scene.resetCardPanel();
                    scene.handView.setItem((Actor) null);
                    break;
                case 2:
                    // Clearing first means bufferB ends with the holdSlots entries rather than
                    // adding to what it held before.
                    game.skillData.bufferB.clear();
                    game.skillData.bufferB.addAll(game.skillData.holdSlots);
                    scene.rebuildHandPanel();
                    break;
                default:
                    // do nothing
            }
        }
        switch (phase) {
            case 0:
                if (scene.discardLayer.scrollOffset < 200) {
                    nextPhase = 1;
                }
                break;
            case 1:
                // advance runs before the check, so each phase-1 frame moves the hand view at
                // least once.
                scene.handView.advance(5);
                if (scene.handView.progress >= 0xC0) {
                    nextPhase = 2;
                }
                break;
            case 2:
                if (scene.handLayer.scrollOffset < 200) {
                    done = true;
                }
                break;
            default:
                // do nothing
        }
    }

    @Override
    public final void draw(Canvas2 g) { }
}
