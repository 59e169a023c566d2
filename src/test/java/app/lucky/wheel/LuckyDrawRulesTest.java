package app.lucky.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.dialog.MatchScreen;
import app.game.hud.GameHud;
import app.game.hud.MessageHandler;
import app.json.JsonArray;
import app.mathutil.HeatList;
import app.village7.ExchangeScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * The rules the lucky draws and the exchange rest on: a spin with no draws left, and an exchange
 * the points do not pay for, are refused with a message on the game's root and ask nothing of
 * the server.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyDrawRulesTest {

	private static Object openFromMenu(GameDriver d, int item, Class<?> type) {
		d.between(() -> {
			MessageHandler menu = new MessageHandler();
			menu.bind(new GameHud(), 2);
			HeatList event = new HeatList();
			event.value = item;
			menu.onComplete(event);
			return null;
		});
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
			d.toHome();
			// fewer points than one exchange spends (the seed's MinAmt, 100)
			d.between(() -> {
				d.game().player.attributes.set(18, 50);
				return null;
			});
			ExchangeScene exchange = (ExchangeScene) openFromMenu(d, 25, ExchangeScene.class);
			assertEquals(1, exchange.amount);
			int gold = d.game().getGold();
			d.tapElement(exchange.view, 58);
			d.frames(30);
			assertTrue(messageShown(d));
			assertEquals(50, d.game().getVillagePoints());
			assertEquals(gold, d.game().getGold());
		} finally {
			d.stop();
		}
	}
}
