/*
 * Compares mail messages by time, returning a positive value when the second message is newer than
 * the first.
 */
package app.village.msg;

import app.model3.MailMessage;
import engine.Actor;
import app.stack.ViewSorter;

public final class CardOrderComparator extends ViewSorter {

    @Override
    public final int compare(Actor a, Actor b) {
        MailMessage msg = (MailMessage) a;
        return ((MailMessage) b).time - msg.time;
    }
}
