/*
 * Type-1 event that offers map entries in exchange for gold. parse turns the text into gemCount
 * and a list of SlotEntry pairs, each a price entry from the event sink plus a row count;
 * getMessage lists them, and execute opens a dialog whose listeners are EventHandlers that carry
 * out the exchange.
 */
package app.map.event.action;

import app.grid.PriceEntry;
import app.at.event.IdleAction;
import app.battle.MapScene;
import app.ui.panel.SlotEntry;
import app.config.GameState;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.dialog.GameDialog;

public final class GemExchangeAction extends EventAction
{
	public int gemCount;

	/**
	 * Null until parse runs; getMessage reads it without a check, so parse must come first.
	 */
	public ObjectList tiles;

	public GemExchangeAction()
	{
		this.tiles = null;
		this.type = 1;
	}

	@Override
	public final void parse(Text data)
	{
		this.payload = data;
		this.tiles = new ObjectList();
		// format: type,gemCount,count,(entryId,row)*count
		ObjectList parts = data.split(',');

		Text item;
		int i = 1, c = 0, n = 0;
		item = (Text)parts.get(i);
		this.gemCount = Integer.parseInt(item.value);
		item = (Text)parts.get(++i);
		n = Integer.parseInt(item.value);
		// Pairs start at index 3, after the type, gemCount and count fields; for "1,30,2,5,3,7,1"
		// gemCount is 30 and the tiles are (5,3) and (7,1).
		i = 3;
		for(c = 0; c < n; c++){
			item = (Text)parts.get(i++);
			int entryId = Integer.parseInt(item.value);
			item = (Text)parts.get(i++);
			int row = Integer.parseInt(item.value);
			SlotEntry cell = new SlotEntry();
			GameState st = GameState.getInstance();
			item = Text.valueOf(entryId);
			// The entry is looked up by its id as text, and the cast assumes the view found is a
			// PriceEntry.
			cell.cell = (PriceEntry)st.mapManager.eventSink.entries.getViewByKey(item);
			cell.row = row;
			this.tiles.add(cell);
		}
	}

	@Override
	public final void execute()
	{
		MapScene mapScene = EventAction.getGame();
		IdleAction action = (IdleAction)mapScene.map.battleState.nextCell(mapScene.map.battleState
				.cursor.index).cell;
		Text params = action.getParams();
		Text message = this.getMessage();
		GameDialog dialog = new GameDialog();
		EventHandler event3;
		// A free exchange gets one listener with code 1; a priced one also gets a code-2 listener.
		if(this.gemCount == 0){
			event3 = new EventHandler();
			event3.init(this, 1);
			dialog.showWithListener(params, message, 6, event3);
		} else {
			event3 = new EventHandler();
			event3.init(this, 1);
			EventHandler event4 = new EventHandler();
			event4.init(this, 2);
			dialog.showWithListeners(params, message,
					6, event3, event4);
		}
	}

	@Override
	public final Text getMessage()
	{
		Text resp = new Text();

		int n = this.tiles.size();
		for(int i = 0; i < n; i++){
			SlotEntry cell = (SlotEntry)this.tiles.get(i);
			if(i != 0){
				resp = resp.append("，");
			}
			// Each tile reads as row, flag and entry id run together, and tiles are separated by a
			// full-width comma.
			resp = resp.append(cell.row).append(cell.cell.flag).append(cell.cell.entryId);
		}

		Text message = new Text();
		GameState st = GameState.getInstance();
		Text ph = null;
		if(this.gemCount == 0){
			message = message.append("获得$0。").replace(st.placeholder0, resp);
		} else {
			message = message.append("你原意花费$0钻石换取$1吗？");
			ph = Text.valueOf(this.gemCount);
			message = message.replace(st.placeholder0, ph);
			ph = resp;
			message = message.replace(st.placeholder1, ph);
		}

		return message;
	}

}
