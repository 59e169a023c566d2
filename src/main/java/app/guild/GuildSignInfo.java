/*
 * Holds sign-in state: a signed flag, a count, and a signDays list created empty.
 */
package app.guild;

import engine.Actor;

import app.mathutil.ObjectList;

public final class GuildSignInfo extends Actor {
	public boolean signed;
	public int signCount;
	public ObjectList signDays = null;

	public GuildSignInfo() {
		signDays = new ObjectList();
	}
}
