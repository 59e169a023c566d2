/*
 * Orders quests so that started but unfinished ones come first, and otherwise by ascending index.
 */
package m.bx.quest;

import engine.Actor;
import app.stack.ViewSorter;

public final class QuestComparator extends ViewSorter
{
    @Override
    public final int compare(Actor item1, Actor item2)
    {
        Quest q1 = (Quest)item1;
        Quest q2 = (Quest)item2;
        // If both quests are active, the -1 and +1 cancel to 0 and index decides. If only q2 is
        // active, the result is 1, which places q2 first.
        int priority1 = 0;
        if (q1.started && !q1.finished)
            priority1 = -1;
        if (q2.started && !q2.finished)
            priority1++;
        if (priority1 == 0)
        {
            return q1.index - q2.index;
        }
        return priority1;
    }
}
