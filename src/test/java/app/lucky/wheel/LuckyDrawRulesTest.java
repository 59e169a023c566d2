package app.lucky.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.dialog.MatchScreen;
import app.json.JsonArray;
import app.village7.ExchangeScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * The rules the lucky draws and the exchange rest on: a spin with no draws left, and an exchange
 * the points do not pay for, are refused with a message on the game's root and ask nothing of
 * the server. Both open by their function menu entry (35, 25); the role's points are granted. The
 * used-up draws are set on the client (five spins with their prize animations would take them;
 * the stand-in's wheel gives drawTimes 0 to every role).
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyDrawRulesTest {

	private static Object openFromMenu(GameDriver d, int item, Class<?> type) {
		d.tapMenu(item);
		for (int i = 0; i < 300; i++) {
			for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
				Object child = d.game().rootScreen.children.get(c);
				if (type.isInstance(child) && ((app.ui.Widget) child).active
						&& (!(child instanceof LuckyWheelScreen) || ((LuckyWheelScreen) child).state == LuckyWheelScreen.STATE_INTERACTIVE)) {
					return child;
				}
			}
			d.frames(1);
		}
		throw new AssertionError("menu " + item + " opened no " + type.getSimpleName());
	}

	private static boolean messageShown(GameDriver d) {
		for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
			if (d.game().rootScreen.children.get(c) instanceof MatchScreen) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aSpinWithNoDrawsLeftIsRefused() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			d.between(() -> {
				d.game().gems.count = 6;
				d.game().gems.loadGems(new JsonArray());
				// the level's five draws are used up
				d.game().luckySchedule.drawTimes = 5;
				return null;
			});
			LuckyWheelScreen wheel = (LuckyWheelScreen) openFromMenu(d, 35, LuckyWheelScreen.class);
			d.tapElement(wheel.view, 58);
			d.frames(30);
			assertTrue(messageShown(d));
			assertEquals(5, d.game().luckySchedule.drawTimes);
			assertEquals(LuckyWheelScreen.STATE_INTERACTIVE, wheel.state);
		} finally {
			d.stop();
		}
	}

	@Test
	public void anExchangeThePointsDoNotPayForIsRefused() throws Exception {
		GameDriver d = new GameDriver();
		try {
			// fewer points than one exchange spends (the seed's MinAmt, 100)
			d.server.grant("acc", "Yellow", 50);
			d.toHome();
			assertEquals(50, d.game().getVillagePoints());
			ExchangeScene exchange = (ExchangeScene) openFromMenu(d, 25, ExchangeScene.class);
			assertEquals(1, exchange.amount);
			int gold = d.game().getGold();
			d.tapElement(exchange.view, 58);
			d.frames(30);
			// the client's own refusal (22017), nothing asked of the server
			assertEquals(app.config.NameResolver.nameOf(22017).value, start.Shown.message(d));
			assertEquals(50, d.game().getVillagePoints());
			assertEquals(gold, d.game().getGold());
		} finally {
			d.stop();
		}
	}
}
