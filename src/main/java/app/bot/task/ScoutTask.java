/*
 * Marks itself done, keeps the listener, and attaches a new InteractTask, with that listener as
 * its target, to the root screen of the InteractTask's client.
 */
package app.bot.task;

import app.condition.QuestAction;
import app.mathutil.Text;
import app.ui.Listener;

public final class ScoutTask extends QuestAction {

    public ScoutTask() {
        this.type = 0xF;
    }

    @Override
    public final Text describe() {
        return null;
    }

    @Override
    public final void execute(Listener _target) {
        this.done = true;
        this.target = _target;

        InteractTask existing = new InteractTask();
        existing.target = _target;
        existing.client.rootScreen.addChild(existing, null);
    }
}
