package app.guild;

import engine.Actor;
import app.mathutil.Text;

/**
 * One duel of a guild fight report: the two users, the report id and who won.
 */
public final class ReportUser extends Actor
{
    public int userId1;
    public Text userName1 = new Text();
    public int userId2;
    public Text userName2 = new Text();
    public int reportId;
    public int win;
}
