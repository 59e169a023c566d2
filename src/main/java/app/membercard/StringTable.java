/*
 * Looks up a text by numeric id in the game state's name table.
 */
package app.membercard;

import app.config.GameState;

import app.mathutil.Text;

import engine.Actor;

public final class StringTable extends Actor
{
	public static Text getText(int argPrimary)
	{
		return GameState.getInstance().nameTable.nameOf(argPrimary);
	}

}
