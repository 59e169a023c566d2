/*
 * Marks itself done, attaches a FarmTask to the root screen with the listener as its callback, and
 * then sets the overlay's phase from entry 7 of the player's attributes.
 */
package app.bot.task;

import app.condition.QuestAction;
import app.mathutil.Text;
import app.ui.Listener;

public final class SetupTask extends QuestAction {

    public SetupTask() {
        this.type = 15;
    }

    @Override
    public final Text describe() {
        return null;
    }

    @Override
    public final void execute(Listener _target) {
        this.done = true;
        this.target = _target;

        FarmTask existing = new FarmTask();
        existing.callback = _target;
        existing.context.rootScreen.addChild(existing, null);
        existing.phase = existing.context.player.attributes.get(7);

    }

}
