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
        return GameState.getInstance().petData.resources.count(this.resourceId) > 0;
    }

    public boolean hasSecondResource() {
        return GameState.getInstance().petData.resources.count(this.resourceAmount) > 0;
    }

    public boolean hasFirstStat() {
        return GameState.getInstance().giftCounter.getGiftCount(this.statId) >= this.statMinimum;
    }

    public boolean hasSecondStat() {
        return GameState.getInstance().giftCounter.getGiftCount(this.secondStatId) >= this.secondStatMinimum;
    }

    public boolean hasCash() {
        return GameState.getInstance().getCoinCount() >= this.cashRequired * 10000;
    }

    public boolean meetsAllRequirements() {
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
