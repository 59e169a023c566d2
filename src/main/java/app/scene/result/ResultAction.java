/*
 * Handles taps on result list entries: mode 1 starts a BattleScene purchase of the tapped product,
 * and mode 2 opens a VillageScene. In zones 9 and 29, mode 1 also sets up a MonthCardScene with a
 * mode-2 action when the product has a store record and type 1.
 */
package app.scene.result;

import app.config.GameState;
import engine.Actor;
import app.scene.battle.BattleScene;
import app.shop.product.CurrencyProduct;
import app.shop.product.Product;
import app.ui.Listener;
import app.village4.MonthCardScene;
import app.village4.VillageScene;

public final class ResultAction extends Listener {
	public int mode;
	
	@Override
	public final void onComplete(Actor item) {
		switch (this.mode) {
		case 1:
			switch (GameState.getInstance().zoneId) {
			case 9:
			case 29:
				CurrencyProduct val = (CurrencyProduct)item;
				if (val.store != null && val.type == 1) {
					ResultAction st0 = new ResultAction();
					st0.mode = 2;
					MonthCardScene st = new MonthCardScene();
					st.init(st0);
				}
				// This break leaves only the zone switch, so zones 9 and 29 still go on to start
				// the purchase below.
				break;
			}
			Product u = (Product)item;
			BattleScene g = new BattleScene();
			g.start(u, null);
			break;
		case 2:
			VillageScene h = new VillageScene();
			h.init();
			break;
		}
	}

}
