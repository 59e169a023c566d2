package app.layout2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.flow.menu.MenuState;
import app.flow.menu.MenuStep;
import app.mathutil.Rect;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * A tap reaches a layout's button through GameTouchLayout (screen pixels to game units) and Input:
 * on the login menu (#2) a tap one game unit right of the guest button (16) changes nothing, a tap
 * on its last unit inside (the rect is half-open, Rect.contains) takes the player on to the server
 * choice (#13).
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonTapTest {
	@Test
	public void aTapCountsOnlyInsideTheButtonsRect() throws Exception {
		GameDriver d = new GameDriver();
		try {
			assertTrue(d.waitForScene(2, 60));
			d.frames(5);
			MenuState menu = (MenuState) d.scene().children.get(0);
			Rect r = menu.settings.computeRect(16);
			float y = (r.y + r.height / 2f) * GameDriver.SCALE;

			d.tap((r.x + r.width) * GameDriver.SCALE, y);
			d.frames(10);
			assertEquals(2, d.scene().index);
			assertEquals(1, menu.width);
			assertNull(((MenuStep) menu.step).loginScreen);
			assertEquals(0, d.game().settings.loginPassage);

			d.tap((r.x + r.width - 1) * GameDriver.SCALE, y);
			assertTrue("the server choice did not come", d.waitForScene(13, 100));
			assertEquals(1, d.game().settings.loginPassage);
		} finally {
			d.stop();
		}
	}
}
