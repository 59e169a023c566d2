/*
 * Looks up the name for an id in the shared game state's name table.
 */
package app.treasure;

import app.config.GameState;
import app.mathutil.Text;

public final class TreasureNames extends engine.Actor
{
	public static Text getNameById(int col)
	{
		GameState instance = GameState.getInstance();
		return instance.nameTable.nameOf(col);
	}
}
