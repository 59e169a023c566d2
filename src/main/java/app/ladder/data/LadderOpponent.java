package app.ladder.data;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;

/**
 * Holds one ladder opponent read from JSON. Each field is set only when its key is present, so
 * absent keys keep their earlier values, and a null object changes nothing.
 */
public final class LadderOpponent extends Actor {
	// --- Instance fields ---
	public int sequence;
	public int status;
	public int kind;
	public int ladderId;
	public int defenseTimes;
	public int attackTimes;
	public int level;
	public Text uName;
	public Text uAvatar;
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
			this.status = json.getInt(key);
		}
		key.value = "";
		if (json.has(key)) {
			this.kind = json.getInt(key);
		}
		key.value = "ladderId";
		if (json.has(key)) {
			this.ladderId = json.getInt(key);
		}
		key.value = "defenseTimes";
		if (json.has(key)) {
			this.defenseTimes = json.getInt(key);
		}
		key.value = "attackTimes";
		if (json.has(key)) {
			this.attackTimes = json.getInt(key);
		}
		key.value = "level";
		if (json.has(key)) {
			this.level = json.getInt(key);
		}
		// The name and avatar stay null on a new opponent when their keys are absent.
		key.value = "uName";
		if (json.has(key)) {
			this.uName = json.getText(key);
		}
		key.value = "uAvatar";
		if (json.has(key)) {
			this.uAvatar = json.getText(key);
		}
	}
}
