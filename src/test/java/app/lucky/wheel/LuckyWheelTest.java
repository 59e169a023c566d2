package app.lucky.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * The lucky wheel: item 35 of the HUD's function menu (MessageHandler mode 2), tapped on
 * the home island. The wheel shows the gems of the player's level (the seed DiamondMachine, the role's own
 * wheel from the loading reply); a tap on spin (58) asks for a draw (8400), and the wheel turns to
 * the gem won, for the draw's price (FBPrice, 10 gold), taken on the server and shown in the game,
 * into the gem bag that the login sizes (GameState.applyServerData).
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyWheelTest {

	@Test
	public void spinWinsAGemOfTheWheel() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			d.tapMenu(35);
			LuckyWheelScreen wheel = null;
			for (int i = 0; i < 300 && (wheel == null || wheel.state != LuckyWheelScreen.STATE_INTERACTIVE || !wheel.active); i++) {
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					if (d.game().rootScreen.children.get(c) instanceof LuckyWheelScreen) {
						wheel = (LuckyWheelScreen) d.game().rootScreen.children.get(c);
					}
				}
				d.frames(1);
			}
			assertNotNull("menu 35 opens the wheel", wheel);
			assertEquals(LuckyWheelScreen.STATE_INTERACTIVE, wheel.state);
			assertEquals(6, wheel.slots.size());
			assertEquals(100, d.game().getGold());
			d.tapElement(wheel.view, 58);
			for (int i = 0; i < 300 && d.game().luckySchedule.drawTimes == 0; i++) {
				d.frames(1);
			}
			assertEquals(1, d.game().luckySchedule.drawTimes);
			assertNotNull(wheel.selectedSlot);
			int gem = wheel.selectedSlot.unit.gemId;
			assertTrue("the gem won is one of the wheel's: " + gem, gem >= 101 && gem <= 106);
			assertEquals(gem, ((game.gem.Gem) d.game().gems.bag.slots.get(0)).gemId);
			assertEquals(90, d.server.amount("acc", "FBMoney"));
			assertEquals(90, d.game().getGold());
		} finally {
			d.stop();
		}
	}
}
