/*
 * Runs a MonsterStateTask for the quest. It marks the action done, keeps the listener and passes
 * it on, adds the task to the client's root screen, and only then sets the task's index from
 * player attribute 7.
 */
package app.bot.task;

import app.condition.QuestAction;
import app.mathutil.Text;
import app.ui.Listener;

/**
 * Quest action that starts a {@link MonsterStateTask} and hands it the
 * listener.
 */
public final class MonsterStateLauncher extends QuestAction {
    public MonsterStateLauncher() {
        this.type = 15;
    }
    @Override
    public final void execute(Listener target) {
        this.done = true;
        this.target = target;
        MonsterStateTask worker = new MonsterStateTask();
        worker.target = target;
        worker.client.rootScreen.addChild(worker, null);
        worker.index = worker.client.player.attributes.get(7);
    }
    @Override
    public final Text describe() {
        return null;
    }
}
