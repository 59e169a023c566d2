package app.session2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.dialog.GameDialog;
import app.layout2.AnimatedLayer;
import app.mathutil.Text;
import app.wedding.reserve.WeddingScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 28 (marriage), the unmarried player's refusal: HUD 33 on the home island (#4) asks for the
 * couple's info (getInfo, 9805); with no couple (state 0) the reservation screen (WeddingScene)
 * opens and asks again, and its handler (app.wedding.reserve.WeddingMessageHandler) closes it for
 * a player with no proposal and shows the notice 340681. The name table the notice reads is
 * filled by nothing (README); the test gives that one id a text to see which notice shows.
 */
@RunWith(RobolectricTestRunner.class)
public class WeddingTest {
	@Test
	public void anUnmarriedPlayerIsToldAndTheReservationCloses() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.game().nameTable.nameMap.put(new Text("340681"), new Text("no proposal"));
			d.tapHud(33);
			GameDialog notice = null;
			for (int i = 0; i < 300 && notice == null; i++) {
				d.frames(1);
				notice = (GameDialog) top(d, GameDialog.class);
			}
			assertNotNull("no notice", notice);
			assertEquals("no proposal", ((AnimatedLayer) notice.mainPanel.findById(1)).name.value);
			assertEquals(0, d.game().weddingManager.coupleInfo.coupleId);
			d.frames(30);
			assertNull("the reservation stays open", top(d, WeddingScene.class));
		} finally {
			d.stop();
		}
	}

	private static Object top(GameDriver d, Class<?> type) {
		for (int i = d.game().rootScreen.children.size() - 1; i >= 0; i--) {
			if (type.isInstance(d.game().rootScreen.children.get(i))) {
				return d.game().rootScreen.children.get(i);
			}
		}
		return null;
	}
}
