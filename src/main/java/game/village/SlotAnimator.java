/*
 * Per-tick action that spins one DigitSlot. Phase 1 waits target ticks, phase 2 adds step to value
 * each tick, and phase 3 sets done so the scene's pending-task check can move on.
 */
package game.village;

import app.mathutil.Canvas2;
import app.config.GameState;
import app.ui.Action;

public final class SlotAnimator extends Action {
    public DigitSlot slot = (DigitSlot) SlotAnimator.NONE;
    public GameState host = (GameState) SlotAnimator.NONE;
    public int phase;
    public int tick;
    public int target;
    public int delay;
    public int step;

    @Override
    public final void update() {
        if (done) return;
        tick++;
        switch (phase) {
        case 1:
            // waiting before the slot starts spinning
            if (tick >= target) {
                phase = 2;
                tick = 0;
            }
            break;
        case 2:
            slot.value += step;
            if (slot.value >= 100000) {
                // Keeps value in 0..99999, so after digit 9 the reel shows 0 again.
                slot.value -= 100000;
            }
            // stop once the reward digit is known and has scrolled into place
            if (slot.digit >= 0 && tick >= delay && slot.getLeadingDigits() == slot.digit && slot.getTrailingDigits() <= step) {
                phase = 3;
                tick = 0;
                // Snaps the reel to the exact digit. The stop test allows up to one step past it:
                // with step 3000 and digit 7, any value in 70000..73000 stops.
                slot.value = slot.digit * 10000;
            }
            break;
        case 3:
            done = true;
            break;
        }
    }

    @Override
    public final void draw(Canvas2 canvas) {
    }
}
