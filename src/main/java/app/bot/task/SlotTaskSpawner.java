/*
 * Quest action of type 15. When executed, it marks itself done and attaches a QuestProgressTask to
 * the root screen, with slot as its target id and the listener as its owner.
 */
package app.bot.task;

import app.condition.QuestAction;
import app.mathutil.Text;
import app.ui.Listener;

public final class SlotTaskSpawner extends QuestAction
{
    public int slot;

    public SlotTaskSpawner()
    {
        this.type = 15;
    }

    public final void execute(Listener target)
    {
        this.done = true;
        this.target = target;
        
        QuestProgressTask task = new QuestProgressTask();
        task.targetId = this.slot;
        task.owner = target;
        task.client.rootScreen.addChild(task, null);
    }

    public final Text describe()
    {
        return null;
    }
}
