package app.scheduler;

import app.model2.PetHolder;

/**
 * One grid cell's model. The pet is null unless kind is 0.
 */
public final class QueueEntry extends PetHolder {
    // 0 = pet slot, 1 = empty slot, 2 = slot that opens the purchase dialog
    public int kind;

    public QueueEntry() {
    }
}
