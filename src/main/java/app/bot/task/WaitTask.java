/*
 * Marks itself done, keeps the listener, and attaches a HarvestTask to the root screen with that
 * listener as its callback, which the overlay's update method calls.
 */
package app.bot.task;

import app.condition.QuestAction;
import app.mathutil.Text;
import app.ui.Listener;

public final class WaitTask extends QuestAction {

    public WaitTask() {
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

        HarvestTask existing = new HarvestTask();
        existing.callback = _target;
        existing.context.rootScreen.addChild(existing, null);
    }
}
