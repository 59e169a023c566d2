package game.village;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.model4.UserRecord;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * The God of Wealth reel: item 32 of the HUD's function menu (MessageHandler mode 2)
 * shows the reel (game.village.VillageScene, the seed table CaiShen's days, draws and prices), which
 * asks for the winners (caishen getHistory, 7900). Spin (58) pays the draw's price and asks for the
 * number (getReward, 7901); the reels stop on it, it is paid out, and the winners' list, asked
 * again, holds the draw. The price (10 coins) and the coins won are the same on the server as in
 * the game. A spin the coins do not pay for is refused by the reel's check (22050).
 */
@RunWith(RobolectricTestRunner.class)
public class FortuneReelTest {

	@Test
	public void aSpinPaysOutTheNumberTheReelsStopOn() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			assertEquals(4, d.game().fortune.maxDraws);
			d.tapMenu(32);
			VillageScene reel = null;
			for (int i = 0; i < 300 && (reel == null || !reel.active); i++) {
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					if (d.game().rootScreen.children.get(c) instanceof VillageScene) {
						reel = (VillageScene) d.game().rootScreen.children.get(c);
					}
				}
				d.frames(1);
			}
			assertNotNull("menu 32 opens the reel", reel);
			d.frames(10);
			assertEquals(5000, d.game().player.getMoney());
			d.tapElement(reel.cityData, 58);
			for (int i = 0; i < 100 && d.game().fortune.drawsUsed == 0; i++) {
				d.frames(1);
			}
			assertEquals(1, d.game().fortune.drawsUsed);
			long end = System.currentTimeMillis() + 60000;
			while (System.currentTimeMillis() < end && (reel.nextKind != 1 || d.game().fortune.history.size() == 0)) {
				d.frames(1);
			}
			assertEquals(1, reel.nextKind);
			assertEquals(1, d.game().fortune.history.size());
			UserRecord drawn = (UserRecord) d.game().fortune.history.get(0);
			assertEquals(10, drawn.fbExpend);
			assertEquals(drawn.fbReward, reel.reward);
			assertTrue(reel.reward >= 10);
			assertEquals(5000 - 10 + reel.reward, d.game().player.getMoney());
			assertEquals(5000 - 10 + reel.reward, d.server.amount("acc", "money"));
			// the winners' list shows the draw (its cell, VillageView)
			d.frames(30);
		} finally {
			d.stop();
		}
	}

	@Test
	public void aSpinTheCoinsDoNotPayForIsRefused() throws Exception {
		GameDriver d = new GameDriver();
		try {
			// fewer coins than the first draw's price (10)
			d.server.grant("acc", "money", 5);
			d.toHome();
			d.tapMenu(32);
			VillageScene reel = null;
			for (int i = 0; i < 300 && (reel == null || !reel.active); i++) {
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					if (d.game().rootScreen.children.get(c) instanceof VillageScene) {
						reel = (VillageScene) d.game().rootScreen.children.get(c);
					}
				}
				d.frames(1);
			}
			d.frames(10);
			d.tapElement(reel.cityData, 58);
			d.frames(30);
			assertEquals(app.config.NameResolver.nameOf(22050).value, start.Shown.message(d));
			assertEquals(0, d.game().fortune.drawsUsed);
			assertEquals(5, d.game().player.getMoney());
			assertEquals(5, d.server.amount("acc", "money"));
			assertTrue(reel.active);
		} finally {
			d.stop();
		}
	}
}
