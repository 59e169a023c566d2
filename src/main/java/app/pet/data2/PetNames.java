/*
 * Static helper returning display text for a numeric id from the shared GameState name table.
 */
package app.pet.data2;

import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;

public final class PetNames extends Actor {
    public PetNames() {
    }

    public static Text get(int id) {
        GameState gi = GameState.getInstance();
        return gi.nameTable.nameOf(id);
    }
}
