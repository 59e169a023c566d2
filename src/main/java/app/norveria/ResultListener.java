/*
 * Handles server replies for NorveRiaScreen by response code: 8000 refreshes the prize info, and
 * 8001 processes a draw by charging gold and queueing the screen's next state.
 */
package app.norveria;

import app.dialog.MatchScreen;
import app.mathutil.Text;
import m.ad.fruit.FruitText;
import app.session.BaseHandler;
import app.session.Response;

public final class ResultListener extends BaseHandler {
	public NorveRiaScreen screen = (NorveRiaScreen) ResultListener.UNSET;

	@Override
	public final void onError(int index) {
	}

	@Override
	public final void onResponse(Response response) {
		switch(response.code) {
		case 8000: 
			this.screen.refreshPrizeInfo();
			break;
		case 8001: 
			// Keeps a copy of the results, while state 3 and later consume fruitState.rewards
			// itself.
			this.screen.pendingResults.clear();
			this.screen.pendingResults.addAll(this.screen.game.fruitState.rewards);
			int count = this.screen.game.fruitState.rewards.size();
			if(count > 0) {
				// The charge is per result returned: 3 results at fbPrice 10 deduct 30 gold.
				int cost = 0 - count * this.screen.game.fruitState.fbPrice;
				this.screen.game.addGold(cost);
				this.screen.nextState = 3;
			}
			else {
				Text message = FruitText.getText(183394);
				MatchScreen dialog = new MatchScreen();
				dialog.castSpell(message, 6, 1, null);
				// An empty draw returns the screen to idle so taps are read again.
				this.screen.nextState = 1;
			}

			break;
		default:
			break;
		}
	}
}
