/*
 * Plain data holder for level, experience, score, bonus, penalty and a history stack.
 */
package app.grid;

import engine.Actor;
import app.stack.ViewStack;

public final class PlayerStats extends Actor {
    public int level;
    public int experience;
    public int score;
    public ViewStack history = null;
    public int bonus;
    public int penalty;
}
