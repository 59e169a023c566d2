/*
 * Holds one mail message filled from a JSON object by parse. parse reuses a single key Text for
 * each lookup, and for every key except time it copies the value only when the key is present,
 * leaving other fields unchanged.
 */
package app.model3;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;

public final class MailMessage extends Actor {
    public int id;
    public int userId;
    public int serverId;
    public Text userName;
    public Text sender;
    public Text message;
    public Text avatar;
    public int time;
    public int reserved;

    public final void parse(JsonObject json) {
        Text keyStr = new Text();
        keyStr.value = "Id";
        if (json.has(keyStr))
            this.id = json.getInt(keyStr);

        keyStr.value = "sId";
        if (json.has(keyStr))
            this.serverId = json.getInt(keyStr);

        keyStr.value = "uId";
        if (json.has(keyStr))
            this.userId = json.getInt(keyStr);

        keyStr.value = "uName";
        if (json.has(keyStr))
            this.userName = json.getText(keyStr);

        keyStr.value = "time";
        this.time = json.getInt(keyStr);
        keyStr.value = "sender";
        if (json.has(keyStr))
            this.sender = json.getText(keyStr);

        keyStr.value = "uAvatar";
        // A missing or empty uAvatar becomes noavatar, so after parse the avatar holds either the
        // name that was sent or noavatar.
        if (json.has(keyStr)) {
            this.avatar = json.getText(keyStr);
            if (this.avatar.length() == 0) {
                this.avatar = new Text("noavatar");
            }
        } else {
            this.avatar = new Text("noavatar");
        }

        keyStr.value = "msg";
        if (json.has(keyStr))
            this.message = json.getText(keyStr);
    }
}
