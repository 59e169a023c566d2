package app.village7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Shop, recharge, VIP and exchange: exchanging points for gold. The player opens the
 * exchange with item 25 of the HUD's function menu (MessageHandler in mode 2) on the home island.
 * The slider starts at the most exchanges the points pay for; each tap on its minus (7) takes one
 * off, down to one. A tap on confirm (58) sends one exchange (0x2008, villagecp yellow exchangeFB)
 * of one unit; the reply takes its points off, once.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
	@Test
	public void oneTapOnConfirmExchangesOnce() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			int points = d.game().getYellowPoints();
			d.tapMenu(25);
			d.frames(10);
			ExchangeScene exchange = null;
			for (int i = 0; i < d.game().rootScreen.children.size(); i++) {
				if (d.game().rootScreen.children.get(i) instanceof ExchangeScene) {
					exchange = (ExchangeScene) d.game().rootScreen.children.get(i);
				}
			}
			assertNotNull("menu 25 opens the exchange", exchange);
			// the rate comes from the seed table Yellow, the points from the player's data; the
			// slider starts at the most exchanges the points pay for
			assertEquals(1000, points);
			assertEquals(points / d.game().exchangeRate.minAmt, exchange.amount);
			while (exchange.amount > 1) {
				int amount = exchange.amount;
				d.tapElement(exchange.scrollBase.layout, 7);
				assertEquals("one tap, one step", amount - 1, exchange.amount);
			}
			d.tapElement(exchange.view, 58);
			for (int i = 0; i < 300 && d.game().getYellowPoints() == points; i++) {
				d.frames(1);
			}
			d.frames(30);
			assertEquals(points - d.game().exchangeRate.minAmt, d.game().getYellowPoints());
		} finally {
			d.stop();
		}
	}
}
