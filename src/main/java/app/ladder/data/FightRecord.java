package app.ladder.data;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;

/**
 * Holds one fight record read from a JSON object. Each field is set only when its key is present,
 * so absent keys keep their earlier values, and a null object changes nothing.
 */
public final class FightRecord extends Actor {
	// --- Instance fields ---
	public int sequence;
	public int cityId;
	public int wave;
	public Text fuName;
	public Text fuAvatar;
	public boolean win;
	public int index;
	public int dataLine;
	public int revenged;
	public int extra;

	// --- Behavior ---
	public final void parse(JsonObject json) {
		if (json == null) {
			return;
		}
		// One key object is reused for every lookup, and its value is reset before each has and
		// get pair.
		Text key = new Text();
		key.value = "";
		if (json.has(key)) {
			this.sequence = json.getInt(key);
		}
		key.value = "";
		if (json.has(key)) {
			this.cityId = json.getInt(key);
		}
		key.value = "";
		if (json.has(key)) {
			this.wave = json.getInt(key);
		}
		key.value = "fuName";
		if (json.has(key)) {
			this.fuName = json.getText(key);
		}
		key.value = "fuAvatar";
		if (json.has(key)) {
			this.fuAvatar = json.getText(key);
		}
		key.value = "win";
		if (json.has(key)) {
			// Any value above zero counts as a win; zero or a negative value counts as a loss.
			int winFlag = json.getInt(key);
			if (winFlag > 0) {
				this.win = true;
			} else {
				this.win = false;
			}
		}
		key.value = "";
		if (json.has(key)) {
			this.index = json.getInt(key);
		}
		key.value = "dataline";
		if (json.has(key)) {
			this.dataLine = json.getInt(key);
		}
		key.value = "revenged";
		if (json.has(key)) {
			this.revenged = json.getInt(key);
		}
	}
}
