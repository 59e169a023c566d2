/*
 * Maps an id to its Text through the name table of the GameState singleton, returning whatever
 * nameOf gives back.
 */
package app.stage;

import app.config.GameState;
import app.mathutil.Text;
import engine.Actor;

public final class TextLookup extends Actor {

    public static Text lookup(int id) {
        GameState config;
        Text text;
        config = GameState.getInstance();
        text = config.nameTable.nameOf(id);
        return text;
    }
}
