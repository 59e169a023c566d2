/*
 * Receives an actor picked from a selection list and, for event type 1, stores it as the form's
 * selected Pet and rebuilds the form's info panel.
 */
package app.dragon.ui;

import engine.Actor;
import app.model2.Pet;
import app.ui.Listener;

public final class ItemSelectHandler extends Listener {
    public int eventType;
    public CyteRexForm handler = (CyteRexForm) activeForm;

    @Override
    public final void onComplete(Actor picked) {
        switch (eventType) {
            case 1:
                Pet pet = (Pet) picked;
                this.handler.selectedVein = pet;
                this.handler.rebuildInfoPanel();
                break;
        }
    }
}
