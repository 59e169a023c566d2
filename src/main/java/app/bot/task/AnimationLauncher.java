/*
 * Starts a ShopTask when the quest action runs. It marks the action done, passes the listener to
 * the new task, adds the task to the root screen, and only then sets its amount from player
 * attribute 7.
 */
package app.bot.task;

import app.condition.QuestAction;
import app.mathutil.Text;
import app.ui.Listener;

/**
 * Quest action that starts a {@link ShopTask} and hands it the listener.
 */
public final class AnimationLauncher extends QuestAction {
    public AnimationLauncher() {
        this.type = 15;
    }
    @Override
    public final void execute(Listener target) {
        this.done = true;
        this.target = target;
        ShopTask worker = new ShopTask();
        worker.listener = target;
        worker.context.rootScreen.addChild(worker, null);
        worker.amount = worker.context.player.attributes.get(7);
    }
    @Override
    public final Text describe() {
        return null;
    }
}
