/*
 * Listener that forwards to its CropPageRenderer. Mode 0 rebuilds the list through ensureTask.
 * Mode 1 reports a slot without capacity to errorCallback and then calls render.
 */
package app.view.crop;

import engine.Actor;
import app.manor.model.ManorSlot;
import app.ui.Listener;

public final class CropStep extends Listener {
    public int mode;
    public CropPageRenderer owner = (CropPageRenderer)CropStep.placeholder;

    @Override
    public void onComplete(Actor item) {
        switch (mode) {
            case 0: {
                owner.ensureTask();
            } break;
            case 1: {
                // The item must be a ManorSlot; slots with capacity are ignored.
                ManorSlot slot = (ManorSlot)item;
                if (!slot.hasCapacity()) {
                    if (owner.errorCallback != null) {
                        owner.errorCallback.onComplete(slot);
                    }
                    owner.render();
                }
            } break;
        }
    }

    /**
     * Must run before onComplete, which reads the owner and mode.
     */
    public void bind(CropPageRenderer parent, int mode) {
        this.owner = parent;
        this.mode = mode;
    }
}
