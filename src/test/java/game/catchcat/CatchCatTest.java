package game.catchcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 33, catch-the-cat (#58): item 41 of the HUD's function menu opens the scene through the
 * game's switcher, tapped on the home island. The scene asks for
 * the player's game (10500) and waits; the reply brings up its buttons, the catch and exchange
 * buttons only inside the festival's periods (the loading reply's CatchCat, RewardConfig.parse).
 */
@RunWith(RobolectricTestRunner.class)
public class CatchCatTest {

	@Test
	public void theInfoReplyShowsTheEventButtons() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			assertEquals(101, d.game().catchCatConfig.exchangePet);
			d.tapMenu(41);
			assertTrue("#58 opens", d.waitForScene(58, 300));
			HomeScene scene = (HomeScene) d.scene();
			for (int i = 0; i < 300 && !(scene.initialized && scene.state == 0 && scene.nextState < 0); i++) {
				d.frames(1);
			}
			assertEquals(0, scene.state);
			d.frames(2);
			assertTrue(scene.eventButton.visible);
			assertTrue(scene.tipButton.visible);
		} finally {
			d.stop();
		}
	}
}
