package app.guild;

import app.mathutil.Text;

/**
 * One application to join the own guild (GuildData.joinApplys): a rank entry (its guild, level
 * and avatar), as MemberRankComparator sorts the applications, with the applicant and the time.
 */
public final class JoinApply extends GuildRankEntry
{
    public int userId;
    public int lastActivity;
    public Text userName = new Text();
    public int createTime;
    public int index;
}
