/*
 * Fetches a text by numeric id from the game's shared name table, giving the pet screens one short
 * call for their strings.
 */
package app.pet.data;

import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;

public final class PetTextLookup extends Actor {
    public static Text get(int id) {
        GameState gameState = GameState.getInstance();
        return gameState.nameTable.nameOf(id);
    }
}
