/*
 * Keeps the player's conversations most-recently-used first. getOrCreateConversation creates a
 * conversation or moves an existing one to the front, and either change saves the list. The saved
 * file holds only the ordered user ids; each conversation's messages are kept in its own history
 * file. countUnread counts how many conversations have hasNew set.
 */
package app.chat;

import app.config.GameState;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.resource.loader.ResourceBuffer;
import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;

public final class ConversationManager extends Actor {
    public ObjectList conversations = null;
    public int unreadCount;

    public ConversationManager() {
        this.conversations = new ObjectList();
    }

    /**
     * For player 7, the file is "user7.sav".
     */
    public static Text getFileName() {
        GameState gs = GameState.getInstance();
        Text name = new Text("user");
        return name.append(gs.player.userId).append(".sav");
    }

    /**
     * Inserts at the front and saves at once, so the file always matches the current order.
     */
    private void addConversation(Conversation conversation) {
        int index = 0;
        this.conversations.insert(index, conversation);
        this.save();
    }

    /**
     * A linear scan that returns the first conversation with a matching userId, or null.
     */
    public final Conversation findConversation(int userId) {
        int count = this.conversations.size();
        for (int i = 0; i < count; i++) {
            Conversation convo = (Conversation)this.conversations.get(i);
            if (convo.userId == userId) {
                return convo;
            }
        }
        return null;
    }

    public final Conversation getOrCreateConversation(int userId) {
        Conversation convo = this.findConversation(userId);
        if (convo == null) {
            convo = new Conversation();
            convo.userId = userId;
            this.addConversation(convo);
        } else {
            int index = this.conversations.indexOf(convo);
            // Index 0 is already the front, so it is not moved and not saved again; any later
            // index is removed and reinserted at the front.
            if (index > 0) {
                convo = (Conversation)this.conversations.get(index);
                this.conversations.removeAt(index);
                this.addConversation(convo);
            }
        }
        return convo;
    }

    public final void save() {
        JsonObject json = new JsonObject();
        JsonArray arr = new JsonArray();
        int count = this.conversations.size();
        for (int i = 0; i < count; i++) {
            Conversation convo = (Conversation)this.conversations.get(i);
            Integer userId = new Integer(convo.userId);
            arr.add(userId);
        }
        Text itemsKey = new Text("items");
        json.put(itemsKey, arr);
        Text jsonStr = json.toText();
        Text fileName = getFileName();
        ResourceBuffer file = new ResourceBuffer();
        file.loadMode = 2;
        file.writeAd(jsonStr);
        file.saveResource(fileName);
    }

    /**
     * Counts conversations that have new messages, not individual messages; three flagged
     * conversations give 3.
     */
    public final void countUnread() {
        this.unreadCount = 0;
        for (int i = this.conversations.size() - 1; i >= 0; i--) {
            Conversation convo = (Conversation)this.conversations.get(i);
            if (convo.hasNew) {
                ++this.unreadCount;
            }
        }
    }
}
