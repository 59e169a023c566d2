/*
 * Owns the notice list, which is created empty here and then cleared and refilled in place by
 * NoticeProtocol.
 */
package m.notice.model;

import app.mathutil.ObjectList;
import engine.Actor;

/**
 * Holds the server notices.
 */
public final class NoticeList extends Actor {

    public ObjectList notices = null;

    public NoticeList() {
        this.notices = new ObjectList();
    }
}
