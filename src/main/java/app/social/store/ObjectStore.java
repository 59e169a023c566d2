package app.social.store;

import app.chat.ConversationManager;
import m.bc.a.pages.PageStore;
import m.bc.a.pm.PmList;
import app.model3.PlayerInfo;
import engine.Actor;
import app.mathutil.ObjectList;

/**
 * Holds the current and pending player lists plus related stores; both lists start empty, never
 * null.
 */
public final class ObjectStore extends Actor {

    public ObjectList currentList;
    public ObjectList pendingList;
    public PmList pmList;
    public PageStore pageStore;
    public int limitCount;
    public int capacity;
    public ConversationManager conversations;
    // Conversations with new messages the last sync reported ("newChat").
    public int newChat;

    public ObjectStore() {
        this.currentList = null;
        this.pendingList = null;
        this.pmList = new PmList();
        this.pageStore = new PageStore();
        this.conversations = new ConversationManager();

        this.currentList = new ObjectList();
        this.pendingList = new ObjectList();
    }

    /**
     * Iterates backwards so removing an entry does not skip the next one; every match is removed,
     * and null entries are ignored.
     */
    public final void removeFromCurrent(int targetUserId) {
        for (int i = currentList.size() - 1; i >= 0; i = i - 1) {
            PlayerInfo user = (PlayerInfo) currentList.get(i);
            if (user != null) {
                int userId = user.userId;
                if (userId == targetUserId) {
                    currentList.removeAt(i);
                }
            }
        }
    }

    /**
     * Same backwards removal as removeFromCurrent, applied to the pending list.
     */
    public final void removeFromPending(int targetUserId) {
        for (int i = pendingList.size() - 1; i >= 0; i = i - 1) {
            PlayerInfo user = (PlayerInfo) pendingList.get(i);
            if (user != null) {
                int userId = user.userId;
                if (userId == targetUserId) {
                    pendingList.removeAt(i);
                }
            }
        }
    }

    /**
     * Empties the conversation with a user (its messages and new flag) without removing it.
     */
    public final void clearConversation(int userId) {
        app.chat.Conversation conversation = conversations.findConversation(userId);
        if (conversation != null) {
            conversation.messages = new app.chat.ChatMessageList();
            conversation.hasNew = false;
        }
    }

    /**
     * Brings the conversation with a user to the front, making it if needed.
     */
    public final app.chat.Conversation openConversation(int userId) {
        return conversations.getOrCreateConversation(userId);
    }

    /**
     * The conversation with a user has been read: its new flag goes and the unread count follows.
     */
    public final void markRead(int userId) {
        app.chat.Conversation conversation = conversations.findConversation(userId);
        if (conversation != null) {
            conversation.hasNew = false;
        }
        conversations.countUnread();
    }
}
