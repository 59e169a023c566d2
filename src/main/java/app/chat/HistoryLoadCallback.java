/*
 * A listener that, at step 0, re-sorts its conversation's messages by date and then writes the
 * history file. Any other step value does nothing.
 */
package app.chat;

import app.ui.Listener;
import engine.Actor;

public final class HistoryLoadCallback extends Listener {
    public Conversation conversation = (Conversation)HistoryLoadCallback.placeholder;
    public int step;

    @Override
    public final void onComplete(Actor sender) {
        switch (step) {
            case 0: {
                this.conversation.messages.sort();
                this.conversation.saveHistory();
                break;
            }
        }
    }
}
