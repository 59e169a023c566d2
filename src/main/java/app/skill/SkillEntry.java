/*
 * Player progress for one skill; hasProgress is true once the level or the in-level experience is
 * above zero.
 */
package app.skill;

import engine.Actor;

public final class SkillEntry extends Actor {
    public int level;
    public int exp;
    public int expInLevel;
    public int expRange;
    public SkillInfo info;
    public int index;
    public int pending;

    public boolean hasProgress() {
        return level > 0 || expInLevel > 0;
    }
}
