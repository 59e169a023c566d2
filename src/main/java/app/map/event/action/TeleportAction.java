/*
 * Type-2 event that sends the player to a floor read from field 1 of its text.
 */
package app.map.event.action;

import app.config.GameState;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class TeleportAction extends EventAction
{
	public int targetFloor;

	public TeleportAction()
	{
		this.type = 2;
	}

	@Override
	public final void parse(Text data)
	{
		this.payload = data;
		ObjectList parts = data.split(',');
		Text item;
		item = (Text)parts.get(1);
		this.targetFloor = Integer.parseInt(item.value);
	}

	@Override
	public final void execute()
	{
		GameState st = GameState.getInstance();
		st.mapManager.targetLevel = this.targetFloor;
		// With cellsHigh 10, floor 9 sets warpPending and floor 10 clears it; scene 20 is switched
		// to either way.
		if(st.mapManager.grid.cellsHigh > this.targetFloor){
			st.mapManager.warpPending = true;
		} else {
			st.mapManager.warpPending = false;
		}
		st.screens.setScene(20, 1, false);
	}

	@Override
	public final Text getMessage()
	{
		// The message is a fixed prefix followed by the floor number.
		Text text = new Text("传送至");
		text = text.append(this.targetFloor);
		return text;
	}

}
