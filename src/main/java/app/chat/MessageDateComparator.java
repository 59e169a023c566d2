/*
 * Orders chat messages by date as the difference a.date - b.date; for example, dates 100 and 250
 * give -150, so the older message compares lower.
 */
package app.chat;

import app.stack.ViewSorter;
import engine.Actor;

public final class MessageDateComparator extends ViewSorter {

    @Override
    public final int compare(Actor a, Actor b) {
        ChatMessage messageA = (ChatMessage)a;
        ChatMessage messageB = (ChatMessage)b;
        return messageA.date - messageB.date;
    }
}
