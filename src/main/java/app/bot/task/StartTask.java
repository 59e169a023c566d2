/*
 * Marks itself done, keeps the listener, and enqueues a new Act7State with that listener on the
 * game's task queue instead of attaching an overlay widget.
 */
package app.bot.task;

import app.condition.QuestAction;
import app.guild.Act7State;
import app.mathutil.Text;
import app.ui.Listener;

public final class StartTask extends QuestAction {
    public StartTask() {
        type = 15;
    }

    @Override
    public final Text describe() {
        return null;
    }

    @Override
    public final void execute(Listener _target) {
        this.done = true;
        this.target = _target;
        Act7State existing = new Act7State();
        existing.game.taskQueue.enqueue(existing, _target);
    }
}
