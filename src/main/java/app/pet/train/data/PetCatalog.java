/*
 * Looks up a training entry's display text by index in the name table of the shared GameState.
 */
package app.pet.train.data;

import engine.Actor;
import app.config.GameState;

import app.mathutil.Text;

public final class PetCatalog extends Actor {
    public static Text getTrainEntry(int index) {
        GameState gameState = GameState.getInstance();
        return gameState.nameTable.nameOf(index);
    }
}
