/*
 * Maps a numeric index to its text through the name table held by the GameState singleton.
 */
package m.au.magicspace;

import app.config.GameState;

import engine.Actor;

import app.mathutil.Text;

public final class CellNames extends Actor
{
	public static Text cellKey(int index)
	{
		GameState context = GameState.getInstance();
		return context.nameTable.nameOf(index);
	}
}
