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
    public PmList tracker;
    public PageStore index;
    public int limitCount;
    public int capacity;
    public ConversationManager cache;

    public ObjectStore() {
        this.currentList = null;
        this.pendingList = null;
        this.tracker = new PmList();
        this.index = new PageStore();
        this.cache = new ConversationManager();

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

}
