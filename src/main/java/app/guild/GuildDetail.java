/*
 * Holds one guild detail: counters, flags, a score, a title, a log and four lists. The constructor
 * makes joined and waiting, and the other fields are set where they are declared, so no object
 * field starts null.
 */
package app.guild;

import engine.Actor;

import app.mathutil.ObjectList;

import app.mathutil.Text;

public final class GuildDetail extends Actor {
	public int detailId;
	
	public int count;
	public int limit;
	
	public int total;
	
	public boolean enabled;
	public boolean opened;
	
	public int score;
	
	public ObjectList joined = null;
	public ObjectList waiting = null;
	
	public Text title = new Text();
	
	public GuildLogList log = new GuildLogList();
	
	// Fight events (GuildEventInfo) and member records (HeatList) of the guild fight.
	public ObjectList events = new ObjectList();
	public ObjectList records = new ObjectList();
	
	public GuildDetail() {
		joined = new ObjectList();
		waiting = new ObjectList();
	}
}
