package app.ui.guildhall;

import engine.Actor;
import app.ui.Listener;

public final class GuildJoinHandler extends Listener {

	/** Parent screen */
	public GuildScreen screen;

	/** Configured action type */
	public int actionKind;

	/** Value passed to the join request */
	public int guildLevel;

	/**
	 * Unbound until screen and actionKind are set by the creator.
	 */
	public GuildJoinHandler() {
		this.screen = (GuildScreen) NONE;
	}

	/**
	 * Called on dialog result — dispatch to the bound action.
	 */
	@Override
	public final void onComplete(Actor item) {
		switch (actionKind) {
			// Only kind 3, the fee confirmation, triggers a join; the fee value is passed through
			// unchanged.
			case 3:
				screen.joinGuild(guildLevel);
				break;
			default:
				break;
		}
	}
}
