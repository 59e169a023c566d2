package app.ladder.data;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;

/**
 * Keeps three reward lists. parse rebuilds the orange list from a rewards object, adding one
 * LadderItem for each present key, with types 3, 0, 1 and 2 in key order.
 */
public final class ItemList extends Actor {
	// --- Instance fields ---
	public ObjectList gold;
	public ObjectList exStone;
	public ObjectList orange;

	// --- Constructor ---
	public ItemList() {
		this.gold = null;
		this.exStone = null;
		this.orange = null;
		// The lists start empty rather than null, so callers can clear or add to them at once.
		this.gold = new ObjectList();
		this.exStone = new ObjectList();
		this.orange = new ObjectList();
	}

	// --- Behavior ---
	public final void parse(JsonObject rewards) {
		if (rewards == null) {
			return;
		}
		Text key = new Text();
		// Clearing first makes a second parse replace the entries instead of appending duplicates.
		// A null rewards object returns before this point and leaves the old list as it was.
		this.orange.clear();
		key.value = "";
		if (rewards.has(key)) {
			int gold = rewards.getInt(key);
			LadderItem item = new LadderItem();
			// set stores its own copy of key as the item's name, which is why key can be
			// overwritten for the next lookup.
			item.set(3, gold, key);
			this.orange.add(item);
		}
		key.value = "Gold";
		if (rewards.has(key)) {
			int gold = rewards.getInt(key);
			LadderItem item = new LadderItem();
			item.set(0, gold, key);
			this.orange.add(item);
		}
		key.value = "exStone";
		if (rewards.has(key)) {
			int gold = rewards.getInt(key);
			LadderItem item = new LadderItem();
			item.set(1, gold, key);
			this.orange.add(item);
		}
		key.value = "Orange";
		if (rewards.has(key)) {
			int gold = rewards.getInt(key);
			LadderItem item = new LadderItem();
			item.set(2, gold, key);
			this.orange.add(item);
		}
	}
}
