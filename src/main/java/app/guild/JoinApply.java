package app.guild;

import engine.Actor;
import app.mathutil.Text;

/**
 * One application to join the own guild (GuildData.joinApplys).
 */
public final class JoinApply extends Actor
{
    public int guildId;
    public int userId;
    public int level;
    public int lastActivity;
    public Text userName = new Text();
    public int createTime;
    public Text avatar = new Text();
    public int index;
}
