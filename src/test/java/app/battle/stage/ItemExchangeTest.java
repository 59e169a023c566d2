package app.battle.stage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.Shown;

/**
 * The item-exchange event: item 10 of the HUD's function menu (MessageHandler mode 2)
 * shows the exchange (BattleScene, layout 100) with the catalog's items the player holds. The
 * catalog and the event's end (GameEvents.exchange) are set by nothing in the first commit, so the
 * list stays empty and the exchange button (52) tells the player that the event is over.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemExchangeTest {

	@Test
	public void menuTenShowsTheExchangeOfAnEndedEvent() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			d.tapMenu(10);
			BattleScene exchange = null;
			for (int i = 0; i < 300 && (exchange == null || !exchange.active); i++) {
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					if (d.game().rootScreen.children.get(c) instanceof BattleScene) {
						exchange = (BattleScene) d.game().rootScreen.children.get(c);
					}
				}
				d.frames(1);
			}
			assertNotNull("menu 10 opens the exchange", exchange);
			assertNull("no catalog item, no list", exchange.cursor);
			assertNull(Shown.message(d));
			d.tapElement(exchange.view, 52);
			d.frames(10);
			assertNotNull("the event is over", Shown.message(d));
		} finally {
			d.stop();
		}
	}
}
