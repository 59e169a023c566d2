/*
 * Describes one game server read from a JSON object and decides whether this client may use it.
 * readFrom fills the fields and, when a comma-separated "platform" string is present, rebuilds the
 * platforms stack; isAvailable then checks that stack, the server's clientVer and the session's
 * channel tag.
 */
package app.game.session;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.config.entry.ServerEntry;
import app.session.GameSession;
import app.stack.ViewStack;

public final class ServerInfo extends Actor {
    public int serverId;
    public int status;
    public int wId;
    public int roleLevel;
    public int clientVer;
    public Text name;
    public Text url;
    public ServerEntry roleInfo;
    public ViewStack platforms = null;

    public ServerInfo() {
        // Created up front so readFrom and isAvailable can use platforms without a null check.
        platforms = new ViewStack();
    }

    public final void readFrom(JsonObject json) {
        Text key = new Text();
        key.value = "serverId";
        serverId = json.getInt(key);
        key.value = "name";
        name = json.getText(key);
        key.value = "url";
        url = json.getText(key);
        key.value = "status";
        status = json.getInt(key);
        key.value = "wId";
        wId = json.getInt(key);
        key.value = "clientVer";
        // clientVer is optional; when it is absent the earlier value, 0 on a fresh object, is
        // kept.
        if (json.has(key)) {
            clientVer = json.getInt(key);
        }
        key.value = "platform";
        if (json.has(key)) {
            Text val = json.getText(key);
            // Cleared first so a repeated readFrom replaces the list instead of adding to it.
            platforms.clear();
            ObjectList parts = val.trim().split(',');
            int count = parts.size();
            for (int i = 0; i < count; ++i) {
                Text platform = (Text)parts.get(i);
                // Each tag is stored as both value and key, and contains looks it up by that tag.
                platforms.add(platform, platform);
            }
        }
    }

    // A server without a platform list accepts every client
    public final boolean isAvailable() {
        boolean result = true;
        if (platforms.views.size() != 0) {
            // Example: with a non-empty platform list, clientVer 24 and the session's tag listed,
            // the server is available; clientVer 25 makes it unavailable whatever the tag.
            if (24 >= clientVer) {
                Text myPlatform = GameSession.getChannelTag();
                if (platforms.contains(myPlatform)) {
                    return result;
                }
            }
            result = false;
        }
        return result;
    }
}
