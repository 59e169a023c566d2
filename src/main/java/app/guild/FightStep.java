package app.guild;

import engine.Actor;
import app.mathutil.Text;

/**
 * One heat of the guild fight: the two guilds, the report id and who won.
 */
public final class FightStep extends Actor
{
    public int guildId1;
    public Text guildName1 = new Text();
    public int guildId2;
    public Text guildName2 = new Text();
    public int reportId;
    public int win;
}
