package app.arena.model;

import engine.Actor;
import app.mathutil.Text;

/**
 * One arena opponent; index is its position in the server array.
 */
public final class Enemy extends Actor
{
    // Fight power and rating shown on the enemy's card.
    public int power;
    public int rating;

    // ==== fields ====
    public int level;
    public int money;
    public int reputation;
    public int exStone;
    public int uId;
    public Text uName;
    public Text uAvatar;
    public int serverId;
    public int index;
}
