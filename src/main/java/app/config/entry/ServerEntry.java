package app.config.entry;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;

/**
 * One world of the server-list reply: its id, the title shown in the world list, and the url its
 * servers are reached at.
 */
public final class ServerEntry extends Actor {
    public int id;
    public Text title;
    public Text url;

    public final void readFrom(JsonObject json) {
        Text key = new Text("id");
        id = json.getInt(key);
        key.value = "name";
        title = json.getText(key);
        key.value = "url";
        url = json.getText(key);
    }
}
