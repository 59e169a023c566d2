package game.battle3;

/**
 * Knockback path of a fighter: position and speed in 1/64-pixel units along x, the start it
 * returns to and the first direction of travel.
 */
public final class Trajectory {
    public int startX;
    public int pos;
    public int vel;
    public int accel;
    public int dir;
}
