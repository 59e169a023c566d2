package app.guild;

import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.Text;

/**
 * The guild fight: its phase and times, whether the guild and the player enrolled, the heats,
 * the enrolled users and the finals.
 */
public final class VelraTorState extends Actor
{
    public int id;
    public Text state = new Text();
    public int enrollTime;
    public int endEnrollTime;
    public int heatsTime;
    public boolean guildEnrolled;
    public boolean userEnrolled;
    public int alive;
    // Schedule phase, set by GuildData.getSchedule.
    public int phase;
    public ObjectList heats = new ObjectList();
    public ObjectList users = new ObjectList();
    public ObjectList finals = new ObjectList();
}
