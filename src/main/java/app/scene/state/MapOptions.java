package app.scene.state;

import app.json.JsonObject;
import app.mathutil.Text;
import app.resource.loader.ResourceBuffer;
import engine.Actor;

/**
 * The city map's options: online shows the real map with the nearby players (off: the plain city
 * list). Kept in a save file between sessions.
 */
public final class MapOptions extends Actor {
	public boolean online;
	// Not saved: location found off at the map's start, and the one settings prompt already shown.
	public boolean locationDenied;
	public boolean locationPrompted;

	public static Text getFileName() {
		return new Text("mapOptions.sav");
	}

	/** Reads the saved options; without a save file they stay as they are. */
	public final void load() {
		ResourceBuffer file = new ResourceBuffer();
		file.loadMode = 2;
		if (!file.loadItem(getFileName())) return;
		JsonObject json = new JsonObject();
		json.parse(file.readAdPayload());
		Text key = new Text("online");
		if (json.has(key)) this.online = json.getBoolean(key);
	}

	public final void save() {
		JsonObject json = new JsonObject();
		json.put(new Text("online"), this.online);
		ResourceBuffer file = new ResourceBuffer();
		file.loadMode = 2;
		file.writeAd(json.toText());
		file.saveResource(getFileName());
	}
}
