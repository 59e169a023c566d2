package game.battle3;

import engine.Actor;

/**
 * Index fields default to -1 except the first three, which start at 0.
 */
public final class EffectParams extends Actor {
    public int baseIndex;
    public int animIndex;
    public int layerIndex;
    public int topIndex = -1;
    public int bottomIndex = -1;
    public int fxIndex = -1;
    public int soundIndex = -1;
    public int hitIndex = -1;
    public int spriteIndex = -1;
    public int shadowIndex = -1;
    public int glowIndex = -1;
    public boolean visible = false;
    public int overlayIndex = -1;
    // Read by the fight views: the skill's cooldown, the level it leaves
    // (-1 keeps the current one), an extra effect (-1 for none) and the cast/hold/lock/remove
    // flags of its phases; a report's effect does not carry them, so they keep these defaults.
    public int cooldown;
    public int limit = -1;
    public int extra = -1;
    public int castFlag;
    public int holdFlag;
    public int lockFlag;
    public int removeFlag;
}
