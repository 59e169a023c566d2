package app.guild;

import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.Text;

/**
 * The guild fight report last read: the two guilds and its duels.
 */
public final class GuildReportState extends Actor
{
    public int id;
    public int guildId1;
    public Text guildName1 = new Text();
    public int guildId2;
    public Text guildName2 = new Text();
    public int win;
    public ObjectList steps = new ObjectList();
}
