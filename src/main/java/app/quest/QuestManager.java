package app.quest;

import engine.Actor;
import app.mathutil.ObjectList;
import m.bx.quest.Quest;

/**
 * The player's quests, daily tasks and achievements, each holding its goals (ConditionParser
 * entries) that fights and actions advance.
 */
public final class QuestManager extends Actor {
    public ObjectList quests = new ObjectList();
    public ObjectList dailyTasks = new ObjectList();
    public ObjectList achievements = new ObjectList();

    /**
     * Sends the progress of every quest whose goals changed since the last call, and clears its
     * flag.
     */
    public final void saveUpdated() {
        for (int i = this.quests.size() - 1; i >= 0; i--) {
            Quest quest = (Quest) this.quests.get(i);
            if (quest.updated) {
                quest.updated = false;
                quest.save(true);
            }
        }
    }
}
