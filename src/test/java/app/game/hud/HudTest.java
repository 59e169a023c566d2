package app.game.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.flow.menu.MenuState;
import app.game.behavior.GameScene;
import app.gift.scene.VillageScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * The HUD over the home island (#4): a tap on its bag button (command 10 of layout 39) is read by
 * GameHud.runTasks on the step of the press, and the HUD's MessageHandler (mode 0) opens the bag
 * (#35, app/gift/scene/VillageScene) through the game's switcher. The forum buttons (22, 41) open
 * in the browser the forum address the role list's reply (getallmyroles, on the server choice #13,
 * which the guest button of the login menu opens) gave.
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
			assertEquals(1, d.game().sound.currentMusic);
			d.tapHud(10);
			assertEquals(10, home.overlay.lastCommand);
			assertTrue(d.waitForScene(35, 100));
			assertTrue(d.scene() instanceof VillageScene);
			// the island's music stops with the home scene (Ambience.stop); the bag plays none
			for (int i = 0; i < 100 && d.game().screens.children.indexOf(home) >= 0; i++) {
				d.frames(1);
			}
			assertEquals(-1, d.game().sound.currentMusic);
		} finally {
			d.stop();
		}
	}

	@Test
	public void theForumButtonsOpenTheForumOfTheRoleListsReply() throws Exception {
		GameDriver d = new GameDriver();
		try {
			assertTrue(d.waitForScene(2, 60));
			d.frames(5);
			d.tapElement(((MenuState) d.scene().children.get(0)).settings, 16);
			assertTrue("the server choice did not come", d.waitForScene(13, 100));
			d.frames(10);
			d.toHome();
			String forum = "http://" + d.server.host() + "/forum.html";
			for (int button : new int[] {22, 41}) {
				d.tapHud(button);
				d.frames(5);
				Intent browser = shadowOf(engine.BaseRenderer.getActivity()).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, browser.getAction());
				assertEquals(forum, browser.getDataString());
			}
			java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(forum).openConnection();
			assertEquals(200, page.getResponseCode());
		} finally {
			d.stop();
		}
	}
}
