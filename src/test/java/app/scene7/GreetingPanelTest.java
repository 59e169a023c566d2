package app.scene7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * New Year greetings: item 42 of the HUD's function menu (MessageHandler mode 2) shows the
 * greeting panel (app/scene7/VillagePanel), which asks for the greetings (getBNInfo, 0x28a0); the
 * reply brings the panel to its list (state 1). The panel stays while the event's period (the
 * loading reply's BaiNian, read by RewardConfig.parse into GameState.villageConfig) has not ended.
 */
@RunWith(RobolectricTestRunner.class)
public class GreetingPanelTest {

	@Test
	public void menuFortyTwoShowsTheGreetingsWhileTheEventRuns() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			d.tapMenu(42);
			VillagePanel panel = null;
			for (int i = 0; i < 300 && (panel == null || panel.width != 1); i++) {
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					if (d.game().rootScreen.children.get(c) instanceof VillagePanel) {
						panel = (VillagePanel) d.game().rootScreen.children.get(c);
					}
				}
				d.frames(1);
			}
			assertNotNull(panel);
			assertEquals(1, panel.width);
			d.frames(30);
			assertEquals(1, panel.width);
			assertEquals(true, d.game().rootScreen.children.indexOf(panel) >= 0);
		} finally {
			d.stop();
		}
	}
}
