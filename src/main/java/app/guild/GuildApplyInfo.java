/*
 * Holds the public fields of a guild application: applicant, message, time and status flags.
 */
package app.guild;

import engine.Actor;

import app.mathutil.Text;

public final class GuildApplyInfo extends Actor {
	public int applyId;
	public Text applicant;
	public int applyTime;
	public Text message;
	public int status;
	public int handled;
}
