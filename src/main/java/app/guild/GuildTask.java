/*
 * Holds only a task id, with no other state or behaviour.
 */
package app.guild;

import engine.Actor;

public final class GuildTask extends Actor {
	public int taskId;
}
