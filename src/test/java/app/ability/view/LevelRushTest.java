package app.ability.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * The level rush: item 27 of the HUD's function menu (MessageHandler mode 2), tapped on
 * the home island, shows
 * the rush's panel with its end (the loading reply's levelRush period, RewardConfig.parse) and
 * asks for the player's place (8500, villagecp activities getMyLevelRushRank); the reply sets the
 * ranking the panel's label shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelRushTest {

	@Test
	public void thePanelGetsThePlayersPlace() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			assertEquals(true, d.game().rewardConfig.levelRush.isInRange());
			// no place yet: only the rank's reply (8500) sets one
			assertEquals(0, d.game().rankingData.rankingId);
			d.tapMenu(27);
			AbilityView panel = null;
			for (int i = 0; i < 300 && (panel == null || d.game().rankingData.rankingId == 0); i++) {
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					if (d.game().rootScreen.children.get(c) instanceof AbilityView) {
						panel = (AbilityView) d.game().rootScreen.children.get(c);
					}
				}
				d.frames(1);
			}
			assertNotNull("menu 27 opens the level rush panel", panel);
			// the only role of the stand-in is first
			assertEquals(1, d.game().rankingData.rankingId);
		} finally {
			d.stop();
		}
	}
}
