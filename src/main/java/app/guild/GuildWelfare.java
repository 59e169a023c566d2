/*
 * Holds only a welfare id, with no other state or behaviour.
 */
package app.guild;

import engine.Actor;

public final class GuildWelfare extends Actor {
	public int welfareId;
}
