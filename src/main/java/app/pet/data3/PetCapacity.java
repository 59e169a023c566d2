/*
 * Holds a limit and a count; load sets count from key "FB" only when that key is present, and the
 * remaining amount is limit minus the currently active pets.
 */
package app.pet.data3;

import engine.Actor;
import app.mathutil.Text;
import app.json.JsonObject;
import app.config.GameState;

public final class PetCapacity extends Actor {
	public int limit;
	public int count;

	public final int getRemaining() {
		GameState gs = GameState.getInstance();
		int current = gs.petData.pets.getActiveCount();
		return limit - current;
	}

	public final void load(JsonObject obj) {
		if (obj != null) {
			Text key = new Text("FB");
			if (obj.has(key)) {
				count = obj.getInt(key);
			}
		}
	}
}
