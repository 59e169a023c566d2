/*
 * Static definition of a skill: its id, two cooldowns and a description.
 */
package app.skill;

import engine.Actor;
import app.mathutil.Text;

public final class SkillInfo extends Actor {
    public int cooldown1;
    public Text description;
    public int cooldown0;
    public int skillId;
}
