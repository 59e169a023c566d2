/*
 * Holds the event's settings read from server payloads: item codes keyed by their decimal text, a
 * list of PlayerInfo tasks, rank, crop level and the time bounds minValue, threshold and maxValue.
 * The range checks compare the game clock against those bounds, with both ends inclusive.
 * parseConfig replaces each section only when its key appears in the nested object, so missing
 * keys keep earlier values, and it always returns false.
 */
package village.state;

import app.model3.PlayerInfo;
import app.config.GameState;
import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.HeatList;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.stack.ViewStack;

public final class VillageConfig extends Actor {
	public ViewStack itemCounts;
	public int minValue;
	public int maxValue;
	public ObjectList tasks;
	public int rank;
	public int threshold;
	public int reserved;
	public int cropLevel;
	// Whether the village's daily resets run.
	public boolean enabled;

	public VillageConfig() {
		this.itemCounts = new ViewStack();
		this.tasks = new ObjectList();
	}

	public final boolean isInFirstRange() {
		GameState instance = GameState.getInstance();
		int clockValue = instance.clock.now();
		// With minValue 100 and maxValue 200, clock values 100 and 200 are inside and 201 is not.
		return clockValue >= this.minValue && clockValue <= this.maxValue;
	}

	public final boolean hasItem(int itemCode) {
		Text key = Text.valueOf(itemCode);
		return (HeatList) this.itemCounts.getViewByKey(key) != null;
	}

	public final boolean parseConfig(JsonObject data) {
		if (data != null) {
			Text key = new Text("");
			if (data.has(key)) {
				JsonObject cfg = data.getObject(key);
				if (cfg != null) {
					key.value = "";
					if (cfg.has(key)) {
						// Cleared whenever the key is present, so an empty or null list text
						// leaves no items.
						this.itemCounts.clear();
						Text itemList = cfg.getText(key);
						if (!GameState.isNullOrEmpty(itemList)) {
							ObjectList itemParts = itemList.split(',');
							int itemLen = itemParts.size();
							for (int k = 0; k < itemLen; ++k) {
								Text itemStr = (Text) itemParts.get(k);
								HeatList entry = new HeatList();
								// A list such as 3,7 gives entries 3 and 7 under keys 3 and 7; a
								// part that is not an integer makes parseInt throw
								// NumberFormatException.
								entry.value = Integer.parseInt(itemStr.value);
								this.itemCounts.add(entry, itemStr);
							}
						}
					}

					key.value = "";
					if (cfg.has(key)) {
						// Tasks are cleared before parsing, so a null array leaves the list empty.
						this.tasks.clear();
						JsonArray taskList = cfg.getArray(key);
						if (taskList != null) {
							int taskLen = taskList.items.size();
							for (int t = 0; t < taskLen; ++t) {
								JsonObject taskObj = taskList.getObject(t);
								PlayerInfo task = new PlayerInfo();
								task.loadFrom(taskObj, false);
								this.tasks.add(task);
							}
						}
					}

					key.value = "";
					if (cfg.has(key)) {
						this.rank = cfg.getInt(key);
					}

					key.value = "";
					if (cfg.has(key)) {
						this.cropLevel = cfg.getInt(key);
					}

					key.value = "";
					if (cfg.has(key)) {
						HeatList extraItem = new HeatList();
						extraItem.value = cfg.getInt(key);
						// Added only when absent, so the extra code is never stored twice.
						if (!this.hasItem(extraItem.value)) {
							Text extraKey = Text.valueOf(extraItem.value);
							this.itemCounts.add(extraItem, extraKey);
						}
					}
				}
			}
		}
		return false;
	}

	public final boolean isInSecondRange() {
		GameState instance = GameState.getInstance();
		int clockValue = instance.clock.now();
		return clockValue >= this.threshold && clockValue <= this.maxValue;
	}

	public final boolean isPastMax() {
		GameState instance = GameState.getInstance();
		int clockValue = instance.clock.now();
		// Strictly greater, so a clock value of exactly maxValue returns false here while
		// isInSecondRange returns true.
		return clockValue > this.maxValue;
	}
}
