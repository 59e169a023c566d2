package app.model2;

import app.config.GameState;

/**
 * What the pet screens show of the roster: marks the lists for a rebuild when pets are added
 * and keeps the counts they show.
 */
public final class PetViews {

    public int activeCount;
    public int reserveCount;

    /** The pet lists are rebuilt on their next draw. */
    public final void refreshPets() {
        GameState.getInstance().petData.dirty = true;
    }

    /** The slot view is rebuilt on its next draw. */
    public final void refreshSlots() {
        GameState.getInstance().petData.petSlots.dirty = true;
    }

    public final void refreshTotals() {
        PetPool pets = GameState.getInstance().petData.pets;
        this.activeCount = pets.getActiveCount();
        this.reserveCount = pets.getReserveCount();
    }
}
