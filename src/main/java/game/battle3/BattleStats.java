/*
 * Plain data holder: a sprite index, frame count, frame delay and loop bounds.
 */
package game.battle3;

import engine.Actor;

public final class BattleStats extends Actor {
    public int spriteIndex;
    public int frameCount;
    public int frameDelay;
    public int loopStart;
    public int loopEnd;
}
