/*
 * Data for one stage row: either a team entry or stage build-slot data, two costs, and an active
 * flag that starts true; hasTeam decides which is used.
 */
package app.battle.stage;

import engine.Actor;
import app.model2.HuntEntry;
import game.village.model.BuildSlot;

public final class StageInfo extends Actor {

    public HuntEntry team;
    public BuildSlot stageData;
    public int costA;
    public int costB;
    public boolean isActive = true;

    public StageInfo() {
    }

    public final boolean hasTeam() {
        return this.team != null;
    }

}
