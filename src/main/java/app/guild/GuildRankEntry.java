/*
 * One guild ranking row, sorted by rank in MemberRankComparator; name starts null, avatar as
 * "noavatar".
 */
package app.guild;

import engine.Actor;

import app.mathutil.Text;

public class GuildRankEntry extends Actor {
	public int guildId;
	
	public int useId;
	
	public int rank;
	
	public Text name;
	
	public Text avatar = new Text("noavatar");

	public int level;
	public int contribution;
	public int lastActive;

	 
}
