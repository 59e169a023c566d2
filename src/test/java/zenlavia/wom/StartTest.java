package zenlavia.wom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.scene3.SceneLoader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * The application and the activity start as Android starts them, and after some frames the game
 * has passed the save check (#1) and shows its first screen with a choice, the login menu (#2).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startShowsTheLoginMenu() throws Exception {
		GameDriver d = new GameDriver();
		try {
			assertTrue("the login menu did not come", d.waitForScene(2, 60));
			assertEquals(SceneLoader.class, d.scene().getClass());
			d.frames(5);
			// the menu of the default channel is built inside the scene
			assertEquals(app.flow.menu.MenuState.class, d.scene().children.get(0).getClass());
		} finally {
			d.stop();
		}
	}
}
