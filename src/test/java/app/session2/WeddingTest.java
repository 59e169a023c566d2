package app.session2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.wedding.reserve.WeddingScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 28 (marriage): a player who is not married opens the wedding reservation. The player opens
 * it with HUD 33 on the home island (#4), which calls WeddingManager.showWeddingPanel(); the test
 * reaches the island (toHome, whose login loads the seed tables, which hold the wedding kinds) and
 * taps HUD 33.
 */
@RunWith(RobolectricTestRunner.class)
public class WeddingTest {
	@Test
	public void weddingPanelOpensTheReservation() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.tapHud(33);
			WeddingScene reserve = null;
			for (int i = 0; i < 200 && reserve == null; i++) {
				d.frames(1);
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					if (d.game().rootScreen.children.get(c) instanceof WeddingScene) {
						reserve = (WeddingScene) d.game().rootScreen.children.get(c);
					}
				}
			}
			assertNotNull("the couple info reply opens the reservation", reserve);
			// the three wedding kinds and their prices come from the seed table couple
			assertEquals(3, d.game().weddingManager.weddingSlots.size());
			assertEquals(300, ((Slot) d.game().weddingManager.weddingSlots.get(2)).value);
		} finally {
			d.stop();
		}
	}
}
