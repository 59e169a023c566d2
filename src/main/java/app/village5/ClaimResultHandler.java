/*
 * Applies the server's answer to a daily bonus claim that VillageScene sends under code 1108.
 */
package app.village5;

import app.config.GameState;
import app.holder.OwnerHolder;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;

public final class ClaimResultHandler extends BaseHandler {

	public VillageScene scene = (VillageScene) pn;

	@Override
	public final void onResponse(Response response) {
		switch (response.code) {
			case 1108:
				OwnerHolder result = (OwnerHolder) response;
				// A non-negative status adds the Amt value as coins and clears the schedule's
				// claimed flag, so later claims send act "update".
				if (result.status >= 0) {
					GameState game = GameState.getInstance();
					Text amountKey = new Text("Amt");
					game.addCoins(result.owner.getInt(amountKey));
					game.rewardSchedule.claimed = false;
				}
				break;
		}
	}

	@Override
	public final void onError(int status) {
	}
}
