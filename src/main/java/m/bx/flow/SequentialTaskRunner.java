package m.bx.flow;

import engine.Actor;
import app.condition.QuestAction;
import app.condition.QuestNode;
import app.mathutil.Input;
import app.ui.Listener;

/**
 * Runs the quest's dialog steps one at a time and calls onComplete with the quest once all of them
 * are done.
 */
public final class SequentialTaskRunner extends Actor {
    public QuestNode quest = (QuestNode)Actor.EMPTY;
    public Listener onComplete;

    // Starts the first step that is not done yet; its callback calls back in here for the next one.
    public final void runNext() {
        Input.flush();
        // Scans from the start each time, so steps finished out of order are skipped and an empty
        // list completes at once.
        int len = this.quest.dialogSteps.size();
        for (int i = 0; i < len; ++i) {
            QuestAction action = (QuestAction)this.quest.dialogSteps.get(i);
            if (action.done) continue;
            RunnerCallback runnerCallback = new RunnerCallback();
            runnerCallback.runner = this;
            // Index 0 is the only case RunnerCallback handles; any other value would stall the
            // chain.
            runnerCallback.index = 0;
            Listener goals = runnerCallback;
            action.execute(goals);
            return;
        }
        if (this.onComplete != null) {
            this.onComplete.onComplete(this.quest);
        }
    }
}
