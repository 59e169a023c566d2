/*
 * Wraps one logs list, which the constructor creates empty.
 */
package app.guild;

import engine.Actor;

import app.mathutil.ObjectList;

public final class GuildLogList extends Actor {
	public ObjectList logs = null;

	public GuildLogList() {
		logs = new ObjectList();
	}
}
