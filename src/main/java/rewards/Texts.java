/*
 * Looks up a display text by numeric id in the shared GameState name table.
 */
package rewards;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

final public class Texts extends Actor
	{
	public static Text getText(int id)
		{
		return GameState.getInstance().nameTable.nameOf(id);
		}

	}
