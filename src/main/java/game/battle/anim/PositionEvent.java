/*
 * Carries a skill id and the screen point where its move ended.
 */
package game.battle.anim;

import engine.Actor;

public final class PositionEvent extends Actor {
    public int cellIndex;
    public int posX;
    public int posY;
}
