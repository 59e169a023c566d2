package app.guild;

import engine.Actor;
import app.mathutil.ObjectList;

/**
 * The guild dinner running now: host, guild, guests and end time.
 */
public final class GuildDinnerState extends Actor
{
    public int userId;
    public int guildId;
    public ObjectList userIds = new ObjectList();
    public int endTime;
}
