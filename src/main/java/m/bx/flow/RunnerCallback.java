/*
 * Resumes its SequentialTaskRunner when a step completes: index 0 calls runNext and then clears
 * runner.
 */
package m.bx.flow;

import engine.Actor;
import app.ui.Listener;

public final class RunnerCallback extends Listener {
    public SequentialTaskRunner runner;
    public int index;

    @Override
    public final void onComplete(Actor goal) {
        switch (this.index) {
            case 0: {
                this.runner.runNext();
                this.runner = null;
                return;
            }
        }
    }
}
