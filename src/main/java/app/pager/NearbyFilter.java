package app.pager;

import app.json.JsonObject;
import app.mathutil.Text;
import app.resource.loader.ResourceBuffer;
import engine.Actor;

/**
 * Which nearby players the list shows: mode 0 everyone, 1 only sex 2, 2 everyone else; players
 * below minLevel are left out. Kept in a save file between sessions.
 */
public final class NearbyFilter extends Actor {
	public int mode;
	public int minLevel;

	public static Text getFileName() {
		return new Text("nearbyFilter.sav");
	}

	/** Reads the saved filter; without a save file the filter stays as it is. */
	public final void load() {
		ResourceBuffer file = new ResourceBuffer();
		file.loadMode = 2;
		if (!file.loadItem(getFileName())) return;
		JsonObject json = new JsonObject();
		json.parse(file.readAdPayload());
		Text key = new Text("mode");
		if (json.has(key)) this.mode = json.getInt(key);
		key = new Text("minLevel");
		if (json.has(key)) this.minLevel = json.getInt(key);
	}

	public final void save() {
		JsonObject json = new JsonObject();
		json.put(new Text("mode"), this.mode);
		json.put(new Text("minLevel"), this.minLevel);
		ResourceBuffer file = new ResourceBuffer();
		file.loadMode = 2;
		file.writeAd(json.toText());
		file.saveResource(getFileName());
	}
}
