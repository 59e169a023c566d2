/*
 * Looks up the text for a pet id in the global GameState name table.
 */
package m.av.pet;

import app.config.GameState;

import app.mathutil.Text;

public final class PetTemplates extends engine.Actor {

    public static Text findPet(int petId) {
        return GameState.getInstance().nameTable.nameOf(petId);
    }
}
