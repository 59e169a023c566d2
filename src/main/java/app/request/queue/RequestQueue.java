/*
 * Shows text messages one at a time in MatchScreen dialogs. Each dialog gets a QueueStepListener
 * that calls sendNext when it completes, so the list is consumed from the front. When a send finds
 * the list empty, onEmpty is notified with null if set.
 */
package app.request.queue;

import engine.Actor;
import app.dialog.MatchScreen;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.ui.Listener;

public final class RequestQueue extends Actor {

    public Listener onEmpty;
    public ObjectList items = null;

    public RequestQueue() {
    }

    /**
     * items must be non-null, which start guarantees.
     */
    public final void sendNext() {
        if (this.items.size() > 0) {
            Text msg = (Text) this.items.get(0);
            QueueStepListener listener = new QueueStepListener();
            listener.queue = this;
            listener.step = 0;
            MatchScreen screen = new MatchScreen();
            screen.castSpell(msg, 6, 1, listener);
            // The head is removed after its dialog is created, so the next call shows the
            // following message.
            this.items.removeAt(0);
        } else if (this.onEmpty != null) {
            this.onEmpty.onComplete(null);
        }
    }

    public final void start(ObjectList requests) {
        // The caller's list is used directly and emptied as messages are shown.
        this.items = requests;
        // onEmpty is cleared before the first send, so a handler must be set after start returns;
        // it then fires when the last dialog completes.
        this.onEmpty = null;
        sendNext();
    }

}
