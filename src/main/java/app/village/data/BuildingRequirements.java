/*
 * Holds one building's requirements and checks them against live game state: two pet ids that must
 * be owned, two gift counts that must reach a minimum, and an amount of money. The loader,
 * CityPanel and BuildingComparator share these instances, and selected marks the one chosen in the
 * list.
 */
package app.village.data;

import engine.Actor;
import app.config.GameState;

public final class BuildingRequirements extends Actor {
    public int resourceId;
    public int resourceAmount;
    public int requiredResource;
    public int statId;
    public int secondStatId;
    public int statMinimum;
    public int secondStatMinimum;
    public int cashRequired;
    public boolean selected;

    public boolean hasFirstResource() {
        return GameState.getInstance().petData.hasId(this.resourceId);
    }

    public boolean hasSecondResource() {
        return GameState.getInstance().petData.hasId(this.resourceAmount);
    }

    public boolean hasFirstStat() {
        return GameState.getInstance().giftCounter.getCount(this.statId) >= this.statMinimum;
    }

    public boolean hasSecondStat() {
        return GameState.getInstance().giftCounter.getCount(this.secondStatId) >= this.secondStatMinimum;
    }

    public boolean hasCash() {
        // cashRequired counts units of 10000, so a value of 3 needs at least 30000.
        return GameState.getInstance().player.getMoney() >= this.cashRequired * 10000;
    }

    public boolean meetsAllRequirements() {
        // Checks stop at the first unmet requirement, in the order pets, counts, money.
        if (!hasFirstResource()) {
            return false;
        }
        if (!hasSecondResource()) {
            return false;
        }
        if (!hasFirstStat()) {
            return false;
        }
        if (!hasSecondStat()) {
            return false;
        }
        return hasCash();
    }
}
