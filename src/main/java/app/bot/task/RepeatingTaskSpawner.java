/*
 * Quest action of type 15. When executed, it marks itself done and attaches an ItemCollectTask to
 * the root screen, copying repeat, count and limit and passing the listener as its callback.
 */
package app.bot.task;

import app.condition.QuestAction;
import app.mathutil.Text;
import app.ui.Listener;

public final class RepeatingTaskSpawner extends QuestAction
{
    public boolean repeat;
    public int count;
    public int limit;

    public RepeatingTaskSpawner()
    {
        this.type = 15;
    }

    public final void execute(Listener target)
    {
        this.done = true;
        this.target = target;
        
        ItemCollectTask task = new ItemCollectTask();
        task.repeat = this.repeat;
        task.count = this.count;
        task.limit = this.limit;
        task.callback = target;
        task.client.rootScreen.addChild(task, null);
    }

    /**
     * The count argument becomes limit and count itself is reset, so configure(false, 3) gives
     * menu item 2000 and level limit 3.
     */
    public final void configure(boolean repeat, int count)
    {
        this.repeat = repeat;
        this.count = 0;
        this.limit = count;
    }

    public final Text describe()
    {
        return null;
    }
}
