/*
 * Quest action of type 15. When executed, it marks itself done and attaches a WaitForTargetTask to
 * the root screen, with tier as the target id and the listener as its owner.
 */
package app.bot.task;

import app.condition.QuestAction;
import app.mathutil.Text;
import app.ui.Listener;

public final class ClickQuestSpawner extends QuestAction
{
    public int tier;

    public ClickQuestSpawner()
    {
        this.type = 15;
    }

    public final void execute(Listener target)
    {
        this.done = true;
        this.target = target;
        
        WaitForTargetTask task = new WaitForTargetTask();
        task.targetId = this.tier;
        task.owner = target;
        task.client.rootScreen.addChild(task, null);
    }

    public final Text describe()
    {
        return null;
    }
}
