package app.pet.model;

import engine.Actor;

import app.mathutil.Text;

import app.config.GameState;

/**
 * Looks up texts by id in the game's text table.
 */
public final class TextTable extends Actor {
    /**
     * Returns the text stored under the given id in the shared game text table.
     */
    public static Text getText(int key) {
        return GameState.getInstance().nameTable.nameOf(key);
    }
}
