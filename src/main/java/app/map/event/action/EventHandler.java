/*
 * Dialog listener tied to an event by init, which must run before onComplete. Code 1 charges
 * gemCount gold when the player has at least that much, clears pending on the cell after the
 * cursor and adds each tile's row to the event sink under its entry id; otherwise it shows a
 * message screen. Code 2 ticks that cell.
 */
package app.map.event.action;

import app.at.event.BaseAction;
import app.battle.MapScene;
import app.ui.panel.SlotEntry;
import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;
import app.dialog.MatchScreen;
import app.ui.Listener;

public final class EventHandler extends Listener
{
	public int eventType;
	public EventAction event;

	public final void init(EventAction event, int eventType)
	{
		this.event = event;
		this.eventType = eventType;
	}

	@Override
	public final void onComplete(Actor actor)
	{
		switch(this.eventType){
			case 1:
				GemExchangeAction gem = (GemExchangeAction)this.event;
				// With gold 50 and gemCount 30 the check passes and addGold(-30) leaves 20; a
				// gemCount of 0 always passes.
				if(GameState.getInstance().getGold() >= gem.gemCount){
					MapScene mapCell = EventAction.getGame();
					mapCell.map.battleState
						.nextCell(mapCell.map.battleState.cursor.index).cell
						.setPending(false);
					GameState state = GameState.getInstance();
					state.addGold(0 - gem.gemCount);
					int count = gem.tiles.size();
					for(int i = 0; i < count; i++){
						SlotEntry cell = (SlotEntry)gem.tiles.get(i);
						state.mapManager.eventSink.addCount(cell.cell.entryId, cell.row);
					}
				} else {
					MatchScreen screen = new MatchScreen();
					Text errInsuff = new Text("钻石不足。");
					screen.castSpell(errInsuff, 6, 1, null);
				}
				break;
			case 2:
				MapScene mapScene = EventAction.getGame();
				BaseAction action = mapScene.map.battleState.nextCell(mapScene.map.battleState
						.cursor.index).cell;
				BaseAction.tick(action);
				break;
			default:
				break;
		}
	}

}
