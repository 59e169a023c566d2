/*
 * Quest action of type 15. When executed, it marks itself done and attaches a FindTargetTask2 to
 * its context's root screen, passing tier as slot and the listener as completion.
 */
package app.bot.task;

import app.condition.QuestAction;
import app.mathutil.Text;
import app.ui.Listener;

public final class TierTaskSpawner extends QuestAction
{
    public int tier;

    public TierTaskSpawner()
    {
        this.type = 15;
    }

    public final void execute(Listener target)
    {
        this.done = true;
        this.target = target;
        
        FindTargetTask2 task = new FindTargetTask2();
        task.slot = this.tier;
        task.completion = target;
        task.context.rootScreen.addChild(task, null);
    }

    public final Text describe()
    {
        return null;
    }
}
