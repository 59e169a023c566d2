package app.dragon.data;

import engine.Actor;

/**
 * A dragon species' own gifts: the gift shown as its ultimate skill until one is learned, and the
 * venation skill its venations level.
 */
public final class DragonGifts extends Actor {
    public int giftId;
    // the venation stat slot (z1..z6) the species' veins raise; no table names it, so the first
    public int skillId = 1;
}
