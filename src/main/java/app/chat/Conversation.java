/*
 * One chat partner's conversation: the partner's id and profile, the message list and a hasNew
 * flag. load resolves the profile before anything else, and every successful path also reads the
 * saved history. loadHistory reads and saveHistory writes a per-pair JSON file. That file holds
 * hasNew plus a chatManager object whose items array lists the messages. receiveMessage appends a
 * message and re-sorts the list by date.
 */
package app.chat;

import app.api.UserApi;
import app.config.AppState;
import app.config.GameState;
import app.mathutil.Text;
import app.model3.PlayerInfo;
import app.resource.loader.ResourceBuffer;
import app.texture.Encryptor;
import app.ui.Listener;
import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;

public final class Conversation extends Actor {

    public int userId;
    public PlayerInfo profile;
    public ChatMessageList messages = new ChatMessageList();
    public boolean hasNew;

    /**
     * Names the history file after both users; for example, player 7 talking to user 42 gives
     * "user7_42.sav".
     */
    public final Text getSaveFileName() {
        GameState gs = GameState.getInstance();
        Text name = new Text("user");
        return name.append(gs.player.userId).append("_").append(this.userId).append(".sav");
    }

    /**
     * Tries sources from cheapest to most costly: an existing profile, the player's own profile,
     * the itemStore cache, the nearby list, and finally a network fetch. Each synchronous hit
     * loads history, then sets the profile, then calls onLoaded. onFailed can only fire on the
     * network path.
     */
    public final void load(Listener onLoaded, Listener onFailed) {
        if (this.profile != null) {
            onLoaded.onComplete(null);
            return;
        }

        GameState gs = GameState.getInstance();
        if (gs.player.userId == this.userId) {
            loadHistory();
            this.profile = gs.player;
            onLoaded.onComplete(null);
            return;
        }

        AppState appState = AppState.getInstance();
        PlayerInfo cached = appState.itemStore.getRecord(this.userId);
        if (cached != null) {
            loadHistory();
            this.profile = cached;
            onLoaded.onComplete(null);
            return;
        }

        PlayerInfo found = gs.nearby.findById(this.userId);
        if (found != null) {
            loadHistory();
            this.profile = found;
            onLoaded.onComplete(null);
            return;
        }

        // The task repeats the history-load and profile-set steps once the friend info arrives.
        ConversationLoadTask task = new ConversationLoadTask();
        task.conversation = this;
        task.onLoaded = onLoaded;
        task.onFailed = onFailed;
        UserApi api = gs.session.userApi;
        UserApi.fetchFriendInfo(task, this.userId);
    }

    /**
     * Every received message re-sorts the whole list, so order holds no matter what order messages
     * arrive in.
     */
    public final void receiveMessage(ChatMessage msg) {
        ChatMessageList list = this.messages;
        list.messages.add(msg);
        this.messages.sort();
    }

    public final void loadHistory() {
        Text fileName = getSaveFileName();
        ResourceBuffer file = new ResourceBuffer();
        file.loadMode = 2;
        // With no saved file, the in-memory messages and hasNew stay unchanged.
        if (!file.loadItem(fileName)) return;

        Text content = file.readAdPayload();
        JsonObject json = new JsonObject();
        json.parse(content);

        Text hasNewKey = new Text("hasNew");
        if (json.has(hasNewKey)) {
            this.hasNew = json.getBoolean(hasNewKey);
        }

        Text chatKey = new Text("chatManager");
        if (json.has(chatKey)) {
            JsonObject manager = json.getObject(chatKey);
            ChatMessageList list = this.messages;
            // A null chatManager entry empties the list.
            if (manager == null) {
                list.messages.clear();
            } else {
                Text itemsKey = new Text("items");
                if (manager.has(itemsKey)) {
                    JsonArray arr = manager.getArray(itemsKey);
                    int count = arr.items.size();
                    // The list is resized to the saved count and each slot is overwritten by
                    // index, so saved history replaces what was in memory instead of adding to it.
                    list.messages.setSize(count);

                    for (int i = 0; i < count; i++) {
                        JsonObject obj = arr.getObject(i);
                        ChatMessage msg = new ChatMessage();

                        Text fromKey = new Text("fromUserID");
                        if (obj.has(fromKey)) {
                            msg.fromUserId = obj.getInt(fromKey);
                        } else {
                            // Missing fields fall back to defaults: -1 for user ids, an empty
                            // text, date 0 and state 1.
                            msg.fromUserId = -1;
                        }

                        Text toKey = new Text("toUserID");
                        if (obj.has(toKey)) {
                            msg.toUserId = obj.getInt(toKey);
                        } else {
                            msg.toUserId = -1;
                        }

                        Text textKey = new Text("text");
                        Text textVal;
                        if (obj.has(textKey)) {
                            textVal = obj.getText(textKey);
                        } else {
                            textVal = new Text();
                        }
                        // The stored text goes through Encryptor.decrypt, and a copy of the result
                        // is kept on the message.
                        Text decrypted = Encryptor.decrypt(textVal);
                        msg.text = Text.copy(decrypted);

                        Text dateKey = new Text("date");
                        if (obj.has(dateKey)) {
                            msg.date = obj.getInt(dateKey);
                        } else {
                            msg.date = 0;
                        }

                        Text stateKey = new Text("state");
                        if (obj.has(stateKey)) {
                            msg.state = obj.getInt(stateKey);
                        } else {
                            msg.state = 1;
                        }

                        list.messages.set(i, msg);
                    }
                } else {
                    list.messages.clear();
                }
            }
        }
    }

    /**
     * Writes hasNew and up to the newest 100 messages, in list order, into the same file that
     * loadHistory reads.
     */
    public final void saveHistory() {
        JsonObject json = new JsonObject();
    
        Text hasNewKey = new Text("hasNew");
        json.put(hasNewKey, this.hasNew);
    
        Text chatKey = new Text("chatManager");
    
        ChatMessageList list = this.messages;
        JsonArray arr = new JsonArray();
        // With 250 messages, start is 150, so indices 150 to 249 are saved; with 40, start clamps
        // to 0 and all are saved.
        int limit = 100;
        int count = list.messages.size();
        int start = count - limit;
        if (start < 0) start = 0;
    
        // loop over the last 'limit' messages only
        for (int i = start; i < count; i++) {
            ChatMessage msg = (ChatMessage)list.messages.get(i);
            JsonObject obj = new JsonObject();
    
            Text fromKey = new Text("fromUserID");
            obj.put(fromKey, msg.fromUserId);
    
            Text toKey = new Text("toUserID");
            obj.put(toKey, msg.toUserId);
    
            Text msgCopy = Text.copy(msg.text);
            Text encrypted = Encryptor.decrypt(msgCopy);
            Text textKey = new Text("text");
            obj.put(textKey, encrypted);
    
            Text dateKey = new Text("date");
            obj.put(dateKey, msg.date);
    
            // a message still being sent is stored as failed
            Text stateKey = new Text("state");
            if (msg.state == 2) {
                obj.put(stateKey, 3);
            } else {
                obj.put(stateKey, msg.state);
            }
    
            arr.add((Object)obj);
        }
    
        JsonObject wrapper = new JsonObject();
        Text itemsKey = new Text("items");
        wrapper.put(itemsKey, arr);
    
        json.put(chatKey, wrapper);
    
        // ---- saving part ----
        Text jsonStr = json.toText();
        Text fileName = getSaveFileName();
        ResourceBuffer file = new ResourceBuffer();
        // The load mode matches the one loadHistory uses to read the file.
        file.loadMode = 2;
        file.writeAd(jsonStr);
        file.saveResource(fileName);
    }

    /**
     * Returns the fixed name "noavatar" until load has resolved a profile.
     */
    public final Text getAvatar() {
        if (this.profile == null) {
            return new Text("noavatar");
        }
        return this.profile.avatar;
    }
}
