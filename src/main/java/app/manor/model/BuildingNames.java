/*
 * Looks up a building's display text by numeric id in the shared game state's name table.
 */
package app.manor.model;

import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;

public final class BuildingNames extends Actor
{
    public static Text nameOf(int id)
    {
        GameState game = GameState.getInstance();
        return game.nameTable.nameOf(id);
    }
}
