package app.screen;

import app.model2.Pet;
import engine.Actor;
import app.mathutil.ObjectList;

/**
 * Saved state of {@link GameScreen}: the pet list, the selected pet
 * and the current mode id.
 */
public final class GameSnapshot extends Actor {

    /** The list of available pets. */
    public ObjectList items = null;

    /** The selected pet. */
    public Pet model;

    /** The current mode id. */
    public int mode;


    public GameSnapshot() {
    }


    /**
     * Stores the list reference itself, so later changes to that list show in the snapshot.
     */
    public final void setState(ObjectList models, Pet model, int mode) {
        this.items = models;
        this.model = model;
        this.mode = mode;
    }
}
