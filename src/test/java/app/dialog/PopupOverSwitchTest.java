package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.mathutil.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.RoleLogin;

/**
 * Popups (dialogs, toasts, menus) stand on the game's root, beside the screen switcher: a scene
 * switch while one shows leaves the switcher with the new scene alone as child 0
 * (ScreenController.runTasks casts it to Scene), and the popup stays in front of it. A rule of the
 * switcher and the root, not a feature's test: the switches and the dialog are the calls the game's
 * buttons and replies make.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupOverSwitchTest {
	@Test
	public void popupOutlivesASceneSwitch() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			RoleLogin.login(d, "popup-test");
			d.between(() -> d.game().screens.setScene(35, 1, true));
			assertTrue(d.waitForScene(35, 100));
			settle(d);
			GameDialog dialog = d.between(() -> {
				GameDialog shown = new GameDialog();
				shown.showSimple(new Text("note"), new Text("saved"), null);
				return shown;
			});
			d.openScene(28);
			// the bag's fade out ends and it leaves the switcher while the dialog still shows
			settle(d);
			assertEquals(1, d.game().screens.children.size());
			assertEquals(28, d.scene().index);
			assertTrue(d.game().rootScreen.children.indexOf(dialog) > 0);
		} finally {
			d.stop();
		}
	}

	/** Waits for the end of a switch: the scene left is gone and the fade is over. */
	private static void settle(GameDriver d) {
		for (int i = 0; i < 200 && (d.game().screens.children.size() > 1 || d.game().screens.hasPendingTasks()); i++) {
			d.frames(1);
		}
		d.frames(10);
	}
}
