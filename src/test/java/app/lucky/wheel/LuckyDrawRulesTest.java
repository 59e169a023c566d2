package app.lucky.wheel;

import static org.junit.Assert.assertEquals;

import app.village7.ExchangeScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * The rules the lucky draws and the exchange rest on: a spin with no draws left or too little gold,
 * and an exchange the points do not pay for, are refused with a message on the game's root and ask
 * nothing of the server. Both open by their function menu entry (35, 25); the role's points, and four of the
 * wheel's five draws made, are granted, and the last draw is spun by a tap.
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

	@Test
	public void aSpinWithNoDrawsLeftIsRefused() throws Exception {
		GameDriver d = new GameDriver();
		try {
			// the role has made four of the level's five draws today
			d.server.grant("acc", "drawTimes", 4);
			d.toHome();
			LuckyWheelScreen wheel = (LuckyWheelScreen) openFromMenu(d, 35, LuckyWheelScreen.class);
			assertEquals(4, d.game().luckySchedule.drawTimes);
			// the last draw, then the wheel turns to its gem and takes taps again
			d.tapElement(wheel.view, 58);
			for (int i = 0; i < 600 && (d.game().luckySchedule.drawTimes == 4 || wheel.state != LuckyWheelScreen.STATE_INTERACTIVE); i++) {
				d.frames(1);
			}
			assertEquals(5, d.server.amount("acc", "drawTimes"));
			assertEquals(LuckyWheelScreen.STATE_INTERACTIVE, wheel.state);
			d.frames(120);
			d.tapElement(wheel.view, 58);
			d.frames(30);
			// no draws left (205429)
			assertEquals(app.level.data.LevelStrings.formatGemCost(205429).value, start.Shown.message(d));
			assertEquals(5, d.game().luckySchedule.drawTimes);
			assertEquals(5, d.server.amount("acc", "drawTimes"));
			assertEquals(LuckyWheelScreen.STATE_INTERACTIVE, wheel.state);
		} finally {
			d.stop();
		}
	}

	@Test
	public void aSpinTheGoldDoesNotPayForIsRefused() throws Exception {
		GameDriver d = new GameDriver();
		try {
			// less gold than a draw's price (the seed's FBPrice, 10)
			d.server.grant("acc", "FBMoney", 5);
			d.toHome();
			LuckyWheelScreen wheel = (LuckyWheelScreen) openFromMenu(d, 35, LuckyWheelScreen.class);
			d.tapElement(wheel.view, 58);
			d.frames(30);
			assertEquals(app.config.NameResolver.nameOf(22050).value, start.Shown.message(d));
			assertEquals(0, d.game().luckySchedule.drawTimes);
			assertEquals(5, d.game().getGold());
			assertEquals(5, d.server.amount("acc", "FBMoney"));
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
			assertEquals(50, d.game().getYellowPoints());
			ExchangeScene exchange = (ExchangeScene) openFromMenu(d, 25, ExchangeScene.class);
			assertEquals(1, exchange.amount);
			int gold = d.game().getGold();
			d.tapElement(exchange.view, 58);
			d.frames(30);
			// the client's own refusal (22017), nothing asked of the server
			assertEquals(app.config.NameResolver.nameOf(22017).value, start.Shown.message(d));
			assertEquals(50, d.game().getYellowPoints());
			assertEquals(gold, d.game().getGold());
		} finally {
			d.stop();
		}
	}
}
