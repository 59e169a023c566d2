/*
 * Listener that advances a RequestQueue when step is 0 and then releases its reference to that
 * queue.
 */
package app.request.queue;

import engine.Actor;
import app.ui.Listener;

public final class QueueStepListener extends Listener {

    public RequestQueue queue;
    public int step;

    public QueueStepListener() {
    }

    @Override
    public final void onComplete(Actor target) {
        switch (this.step) {
            case 0:
                this.queue.sendNext();
                // Each listener advances the queue once; sendNext creates a fresh listener for
                // every message.
                this.queue = null;
                break;
        }
    }

}
