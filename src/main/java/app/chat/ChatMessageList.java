/*
 * Holds one conversation's messages in an ObjectList and reorders them by their date field, using
 * MessageDateComparator through ViewSorter.
 */
package app.chat;

import app.mathutil.ObjectList;
import app.stack.ViewSorter;
import engine.Actor;

public final class ChatMessageList extends Actor {
    public ObjectList messages = null;

    public ChatMessageList() {
        messages = new ObjectList();
    }

    public final void sort() {
        MessageDateComparator comparator = new MessageDateComparator();
        ViewSorter.sort(messages, comparator, false);
    }
}
