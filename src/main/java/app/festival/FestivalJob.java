/*
 * Holds one festival gift: its slot info, an optional job entry, and an enabled flag that starts
 * true.
 */
package app.festival;

import engine.Actor;
import game.village.model.BuildSlot;
import app.model2.HuntEntry;

/**
 * 节日礼物条目。
 */
public final class FestivalJob extends Actor {
    public BuildSlot info;
    public HuntEntry job;
    public boolean enabled = true;

    /**
     * 返回是否关联了任务条目。
     */
    public final boolean hasJob() {
        return job != null;
    }

}
