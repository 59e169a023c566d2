package app.bot.task;

import app.condition.QuestAction;
import app.mathutil.Text;
import app.ui.Listener;

/**
 * Quest action that starts a {@link ProjectileTask} for {@link #level}
 * and hands it the listener.
 */
public final class AttackLauncher extends QuestAction {
    public int level;
    public AttackLauncher() {
        // Type 15 is shared by all the launcher actions here.
        this.type = 15;
    }
    @Override
    public final void execute(Listener target) {
        // Marked done at once; the quest advances only through the listener that the task calls
        // when it is removed.
        this.done = true;
        this.target = target;
        ProjectileTask worker = new ProjectileTask();
        worker.tileId = this.level;
        worker.target = target;
        // The task drives itself from the task layer from now on.
        worker.client.rootScreen.addChild(worker, null);
    }
    @Override
    public final Text describe() {
        return null;
    }
}
