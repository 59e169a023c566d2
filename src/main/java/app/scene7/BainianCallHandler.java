/*
 * Reacts to a picked row: for command 0 it parses the PlayerInfo's server id text as an int and
 * sends request 0x28a1 with it and the user id.
 */
package app.scene7;

import app.model3.PlayerInfo;
import village.request2.VillageRequests;
import engine.Actor;
import app.ui.Listener;

public final class BainianCallHandler extends Listener {
	public VillagePanel owner;
	public int command;

	@Override
	public final void onComplete(Actor result) {
		switch (this.command) {
		case 0:
			PlayerInfo info = (PlayerInfo) result;
			VillageResponseHandler handler = new VillageResponseHandler();
			// Left null; the 0x28a1 branch of the handler never reads owner.
			handler.owner = null;
			int serverId = Integer.parseInt(info.serverId.value);
			VillageRequests rq = this.owner.game.session.villageRequests;
			VillageRequests.sendRequestWithArgs(handler, serverId, info.userId);
			break;
		default:
			break;
		}
	}
}
