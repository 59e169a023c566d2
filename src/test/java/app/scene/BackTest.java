package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.RoleLogin;

/**
 * A switch through ScreenController.setScene keeps the scene it leaves in the back history; the
 * switcher's back button (25 of layout 29) is offered with more than one entry and, tapped, brings
 * the last scene back, taking both its own entry and the one the switch back pushed. The scenes:
 * the boot's login menu (#2), the bag (#35) and the forge (#28), after a role's login.
 * (The scene left stays a child until its fade ends; the test waits for that, as the switcher's
 * buttons do.) A rule of the switcher, not a feature's test: the switches are the switcher's own
 * calls, as the game's buttons and replies make them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackTest {
	@Test
	public void backReturnsToTheSceneLeft() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			RoleLogin.login(d, "back-test");
			ScreenController screens = d.game().screens;
			// a switch that starts a new history, as the role login's switch to #3 does (GameDriver.toHome)
			d.between(() -> screens.setScene(35, 1, true));
			shown(d, 35);
			assertEquals(1, (int) d.between(() -> screens.pending.size()));
			assertFalse(screens.prevButton.visible);
			d.openScene(28);
			shown(d, 28);
			assertEquals(2, (int) d.between(() -> screens.pending.size()));
			assertEquals(35, ((PendingTransition) screens.pending.get(1)).type);
			assertTrue(screens.prevButton.visible);

			d.tapElement(screens.layer, 25);
			shown(d, 35);
			assertEquals(1, (int) d.between(() -> screens.pending.size()));
			assertEquals(2, ((PendingTransition) screens.pending.get(0)).type);
			// one entry left: no back
			assertFalse(screens.prevButton.visible);
			d.tapElement(screens.layer, 25);
			d.frames(20);
			assertEquals(35, d.scene().index);
		} finally {
			d.stop();
		}
	}

	/**
	 * Waits for scene id, the end of its transition (the scene left is gone, nothing pending) and of
	 * the loading splash it may show (Platform2.startLoading).
	 */
	private static void shown(GameDriver d, int id) {
		assertTrue("#" + id + " did not come: " + d.scene(), d.waitForScene(id, 100));
		ScreenController screens = d.game().screens;
		for (int i = 0; i < 200 && (screens.children.size() > 1 || screens.hasPendingTasks()
				|| app.mathutil.Platform2.isLoading()); i++) {
			d.frames(1);
		}
		assertEquals(1, screens.children.size());
	}
}
