/*
 * Models one wedding-related record between two participants: names, user and session ids, a ring
 * value, chat and wait timing, and a type text. load fills it from a JSON object. buildLabel turns
 * it into display text by choosing a template from the type and filling in both names. The two
 * comparators in this package sort these records by their timing and size fields.
 */
package app.session2;

import engine.Actor;
import app.config.GameState;
import app.config.NameResolver;
import app.json.JsonObject;
import app.mathutil.Text;

public final class RingMember extends Actor {
    public Text userName;
    public Text userName2;
    public Text type;
    public int userId;
    public int sessionId;
    public int userId2;
    public int sessionId2;
    public int ring;
    public int chatId;
    public int chatTime;
    public int waitEnterTime;
    public int waitSendTime;
    public int waitSize;
    public int userIdMain;
    public boolean marked;

    public RingMember() {
        userName = new Text();
        userName2 = new Text();
        type = new Text();
    }

    /**
     * Picks a template by comparing type with the wedding manager's type texts, then replaces
     * placeholder1 and placeholder2 with the two names. A participant whose userId equals the
     * player's is shown as name 22118 rather than the stored name. When no type matches, or a
     * propose record's ring is outside 0 to 2, the replacements run on the Text created at the
     * start.
     */
    public final Text buildLabel() {
        GameState game = GameState.getInstance();
        Text result = new Text();
        Text userNameText = new Text();
        userNameText = (userId == game.player.userId) ?
            NameResolver.nameOf(22118) : userName;
        Text userName2Text = new Text();
        userName2Text = (userId2 == game.player.userId) ?
            NameResolver.nameOf(22118) : userName2;
        if (type.equals(game.weddingManager.proposeType)) {
            switch (ring) {
                case 0:
                    result = TextLookup.lookup(340687);
                    break;
                case 1:
                    result = TextLookup.lookup(340688);
                    break;
                case 2:
                    result = TextLookup.lookup(340689);
                    break;
            }
        } else if (type.equals(game.weddingManager.refuseProposeType)) {
            result = TextLookup.lookup(340690);
        } else if (type.equals(game.weddingManager.agreeProposeType)) {
            result = TextLookup.lookup(340691);
        } else if (type.equals(game.weddingManager.removeEngagementType)) {
            result = TextLookup.lookup(340692);
        } else if (type.equals(game.weddingManager.weddingType)) {
            // For a wedding record waitSize is used as an index into weddingSlots, so it must be a
            // valid index. The slot's text fills placeholder0 before the names are filled in.
            Text formatTemplate = TextLookup.lookup(340693);
            Slot slot = (Slot) game.weddingManager.weddingSlots.get(waitSize);
            result = formatTemplate.replace(game.placeholder0, slot.text);
        } else if (type.equals(game.weddingManager.divorceType)) {
            result = TextLookup.lookup(340694);
        }
        result = result.replace(game.placeholder1, userNameText);
        result = result.replace(game.placeholder2, userName2Text);
        return result;
    }

    /**
     * The parameters set type, chatTime, waitEnterTime and userIdMain first. Each JSON key then
     * overrides its field only when present, so a missing key keeps the earlier value. Example:
     * with "cTime" absent the chatTime argument stays, and with "type" present the JSON text
     * replaces the type argument.
     */
    public final void load(JsonObject json, Text type, int chatTime,
                           int waitEnterTime, int userIdMain) {
        this.type = type;
        this.chatTime = chatTime;
        this.waitEnterTime = waitEnterTime;
        this.userIdMain = userIdMain;
        // One Text key object is reused for every lookup by reassigning its value before each has
        // check.
        Text key = new Text();
        key.value = "sId1";
        if (json.has(key)) {
            this.sessionId = json.getInt(key);
        }
        key.value = "uId1";
        if (json.has(key)) {
            this.userId = json.getInt(key);
        }
        key.value = "uName1";
        if (json.has(key)) {
            this.userName = json.getText(key);
        }
        key.value = "sId2";
        if (json.has(key)) {
            this.sessionId2 = json.getInt(key);
        }
        key.value = "uId2";
        if (json.has(key)) {
            this.userId2 = json.getInt(key);
        }
        key.value = "uName2";
        if (json.has(key)) {
            this.userName2 = json.getText(key);
        }
        key.value = "ring";
        if (json.has(key)) {
            this.ring = json.getInt(key);
        }
        key.value = "cId";
        if (json.has(key)) {
            this.chatId = json.getInt(key);
        }
        key.value = "cTime";
        if (json.has(key)) {
            this.chatTime = json.getInt(key);
        }
        key.value = "weTime";
        if (json.has(key)) {
            this.waitEnterTime = json.getInt(key);
        }
        key.value = "wsTime";
        if (json.has(key)) {
            this.waitSendTime = json.getInt(key);
        }
        key.value = "wSize";
        if (json.has(key)) {
            this.waitSize = json.getInt(key);
        }
        key.value = "type";
        if (json.has(key)) {
            this.type = json.getText(key);
        }
        key.value = "mark";
        if (json.has(key)) {
            this.marked = json.getBoolean(key);
        }
        key.value = "uId";
        if (json.has(key)) {
            this.userIdMain = json.getInt(key);
        }
    }
}
