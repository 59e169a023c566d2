/*
 * Holds one daily target: its key, name, config index and three counters (max times, score per
 * completion, progress), read through getters.
 */
package app.tasks;

import engine.Actor;
import app.mathutil.IntList2;
import app.mathutil.Text;

public final class RewardSlot extends Actor {
    public int slotIndex;
    public Text itemKey;
    public Text itemName;
    public IntList2 counters; // 0: max times, 1: score, 2: progress

    public final int getMaxTimes() {
        return this.counters.get(0);
    }

    public final int getScore() {
        return this.counters.get(1);
    }

    public final int getProgress() {
        return this.counters.get(2);
    }

    public RewardSlot() {
        this.counters = new IntList2();
        // Sized to three so set can write indexes 0 to 2 before the config is loaded.
        this.counters.setSize(3);
    }

    public final void setProgress(int i) {
        this.counters.set(2, i);
    }
}
