/*
 * Relays a sequence result to its SaveTask by writing a requested state into the owner's height,
 * which runTasks picks up.
 */
package m.ar.b.save;

import engine.Actor;
import app.ui.Listener;

public final class SaveListener extends Listener {

    public SaveTask owner;
    public int index;

    public SaveListener() {
        owner = (SaveTask) defaultOwner;
    }

    public void bind(SaveTask owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onComplete(Actor source) {
        // Index 0 requests state 2, index 1 requests state 0; any other index does nothing.
        switch (index) {
            case 0:
                owner.height = 2;
                break;
            case 1:
                owner.height = 0;
                break;
        }
    }
}
