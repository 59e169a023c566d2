package app.game.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.behavior.GameScene;
import app.scene4.MapScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * The HUD's function menu over the home island (#4): window 1 of layout 39, shown while the HUD is
 * expanded. A tap on its entry 6 is read by GameHud.runTasks on the step of the press, and the
 * menu's MessageHandler (mode 2) opens the city map (#5, app/scene4/MapScene) through the game's
 * switcher.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionMenuTest {
	@Test
	public void entrySixOpensTheCityMap() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			GameScene home = (GameScene) d.scene();
			assertTrue(home.overlay.sidePanel.ready);
			d.tapMenu(6);
			assertEquals(6, home.overlay.lastCommand);
			assertTrue(d.waitForScene(5, 100));
			assertTrue(d.scene() instanceof MapScene);
		} finally {
			d.stop();
		}
	}
}
