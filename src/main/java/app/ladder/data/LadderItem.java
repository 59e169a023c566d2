/*
 * Stores one reward entry: a type code, an amount, and its own copy of the name text, so callers
 * can reuse the text they pass in.
 */
package app.ladder.data;

import engine.Actor;
import app.mathutil.Text;

public final class LadderItem extends Actor {
	// --- Instance fields ---
	public int type;
	public int amount;
	public Text itemName;

	// --- Behavior ---
	public final void set(int type, int amount, Text itemName) {
		this.type = type;
		this.amount = amount;
		this.itemName = itemName.copy();
	}
}
