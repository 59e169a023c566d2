/*
 * Type-0 event that keeps its text only as payload; execute clears pending on the cell that
 * battleState.nextCell returns for the cursor index, and getMessage returns a fixed text.
 */
package app.map.event.action;

import app.at.event.BaseAction;
import app.battle.MapScene;
import app.mathutil.Text;

public final class VanishAction extends EventAction
{
	public VanishAction()
	{
		this.type = 0;
	}

	@Override
	public final void parse(Text data)
	{
		this.payload = data;
	}

	@Override
	public final void execute()
	{
		MapScene mapScene = EventAction.getGame();
		BaseAction action = mapScene.map.battleState.nextCell(mapScene.map.battleState
				.cursor.index).cell;
		action.setPending(false);
	}

	@Override
	public final Text getMessage()
	{
		return new Text("消失。");
	}

}
