package app.arena.rank;

import engine.Actor;

/**
 * The arena award mark of the HUD: the award rank still to be claimed, 0 when there is none.
 */
public final class RankBadge extends Actor {
    public int awardIndex;

    public final void show(int awardIndex) {
        this.awardIndex = awardIndex;
    }
}
