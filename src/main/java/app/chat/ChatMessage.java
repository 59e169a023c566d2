/*
 * A chat message that also sends itself to the server. send first stores every argument on the
 * message. It stops early when the sender is not the current player (state 0) or when the message
 * is addressed to the sender. Otherwise it restamps the date from the game clock, sets state 2 and
 * posts a touid/tosid/message payload. The MessageSendTask attached to that request later moves
 * state to 1 or 3. encode and decode wrap Encryptor with Text copies on the way in or out.
 */
package app.chat;

import app.config.AppState;
import app.config.GameState;
import app.mathutil.Text;
import app.texture.Encryptor;
import app.ui.Listener;
import m.bc.pm.PmSyncDispatcher;
import engine.Actor;
import app.json.JsonObject;

public final class ChatMessage extends Actor {
    public int fromUserId;
    public int toUserId;
    public Text text;
    public int date;
    public int state;
    public Listener onSent;

    public static Text encode(Text input) {
        Text copy = Text.copy(input);
        return Encryptor.encrypt(copy);
    }

    public static Text decode(Text input) {
        Text result = Encryptor.decrypt(input);
        return Text.copy(result);
    }

    public final void send(int fromId, int toId, Text content, int timestamp, Listener sentListener) {
        this.fromUserId = fromId;
        this.toUserId = toId;
        this.text = content;
        this.date = timestamp;
        this.onSent = sentListener;

        GameState game = GameState.getInstance();
        if (game.player.userId != fromId) {
            state = 0;
            return;
        }

        // A message addressed to its own sender keeps whatever state it had, and no request is
        // made.
        if (toId == fromId) return;

        GameState gs = GameState.getInstance();
        // The timestamp argument is only kept on the early-return paths; here the game clock
        // overwrites it.
        this.date = gs.clock.now();
        state = 2;

        MessageSendTask task = new MessageSendTask();
        task.message = this;

        // The text is decrypted from a copy, so this.text stays as it was while the plain content
        // goes into the payload.
        Text dataCopy = Text.copy(this.text);
        Text contentDecrypted = Encryptor.decrypt(dataCopy);

        // A conversation for toId with a loaded profile must already exist, because its serverId
        // fills the tosid field.
        Conversation convo = gs.chat.conversations.findConversation(toId);
        PmSyncDispatcher dispatcher = gs.session.pmSync;
        int userId = toId;
        Text senderId = convo.profile.serverId;

        GameState gameState = GameState.getInstance();
        Text villageCp = new Text("villagecp");
        Text pm = new Text("pm");
        Text send = new Text("send");

        JsonObject jsonObj = new JsonObject();
        Text touid = new Text("touid");
        jsonObj.put(touid, userId);
        touid.value = "tosid";
        jsonObj.put(touid, senderId);
        touid.value = "message";
        jsonObj.put(touid, contentDecrypted);

        AppState app = AppState.getInstance();
        // The task gets the reply, so the message's final state is set asynchronously after this
        // method returns.
        gameState.session.send(app.baseUrl, villageCp, pm, send, 3524, jsonObj, true, true, false, task);
    }
}
