package app.guild;

import engine.Actor;
import app.mathutil.Text;

/**
 * A guild in the guild-fight list (GuildData.gfGuilds).
 */
public final class GfGuild extends Actor
{
    public int guildId;
    public int joinTime;
    public Text name = new Text();
    public int userCount;
    public int level;
    public int index;
}
