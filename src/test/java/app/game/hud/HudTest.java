package app.game.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.behavior.GameScene;
import app.gift.scene.VillageScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * The HUD over the home island (#4): a tap on its bag button (command 10 of layout 39) is read by
 * GameHud.runTasks on the step of the press, and the HUD's MessageHandler (mode 0) opens the bag
 * (#35, app/gift/scene/VillageScene) through the game's switcher.
 */
@RunWith(RobolectricTestRunner.class)
public class HudTest {
	@Test
	public void theBagButtonOpensTheBag() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			GameScene home = (GameScene) d.scene();
			d.tapHud(10);
			assertEquals(10, home.overlay.lastCommand);
			assertTrue(d.waitForScene(35, 100));
			assertTrue(d.scene() instanceof VillageScene);
		} finally {
			d.stop();
		}
	}
}
