package app.guild;

import engine.Actor;

import app.mathutil.Text;

/**
 * Guild event, its time window and its status.
 */
public final class GuildEventInfo extends Actor {
	public int eventId;
	public int eventType;
	public Text eventName = new Text();
	public int startTime;
	public int endTime;
	public int status;
	// Score and rank of the event's guild and the round it was fought in.
	public int score;
	public int rank;
	public int round;
}
