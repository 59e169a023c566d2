/*
 * Listener that, for action 12, passes its stored level to the owning form's requestGuildAction;
 * every other action is ignored.
 */
package app.guild.home;

import engine.Actor;
import app.ui.Listener;

public final class GuildHomeCallback extends Listener {
	
	public GuildHomeForm owner;
	public int action;
	public int level;
	
	public GuildHomeCallback() {
		super();
		owner = (GuildHomeForm) currentOwner;
	}

	@Override
	public final void onComplete(Actor source) {
		switch (this.action) {
		case 12:
			owner.requestGuildAction(level);
			break;
		default: break;
		}
	}
	
}
