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
}
