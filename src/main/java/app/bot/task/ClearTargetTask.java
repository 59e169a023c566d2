package app.bot.task;

import app.condition.QuestAction;
import app.ui.Listener;
import app.mathutil.Text;

/**
 * Quest action that finishes at once by notifying the listener.
 */
public final class ClearTargetTask extends QuestAction {
    public ClearTargetTask() {
        this.type = 15;
    }
    @Override
    public final void execute(Listener target) {
        this.done = true;
        // The listener must not be null; it is notified at once, so the quest goes on right away.
        target.onComplete(null);
    }
    @Override
    public final Text describe() {
        return null;
    }
}
