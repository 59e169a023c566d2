/*
 * Routes a completed callback to a PmWindow action chosen by mode. Mode 0 refreshes labels, mode 1
 * calls setListeners again, and mode 2 relays the target profile's server and user ids when the
 * HeatList item's value is 4.
 */
package app.home.load;

import engine.Actor;
import app.mathutil.HeatList;
import game.battle2.BattleState;
import app.ui.Listener;

public final class PmModeHandler extends Listener {
	public PmWindow owner;
	public int mode;

	public PmModeHandler() {
		this.owner=(PmWindow) placeholder;
	}

	public final void bind(PmWindow owner, int mode) {
		this.owner=owner;
		this.mode=mode;
	}

	@Override
	public final void onComplete(Actor item) {
		switch (mode) {
		case 0:
			owner.refreshLabels();
			break;
		case 1:
			owner.setListeners();
			break;
		case 2:
			int itemType=((HeatList) item).value;
			switch (itemType) {
			case 4:
				BattleState.relay(owner.target.profile.serverId,owner.target.profile.userId);
				return;
			default:
				return;
			}
		default:
			break;
		}
	}
}
