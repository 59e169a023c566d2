package game.catchcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.mathutil.Point2;
import app.story.StoryScene;
import app.ui.Widget;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Catch-the-cat (#58): item 41 of the HUD's function menu opens the scene; it asks for the
 * player's game (10500) and its reply brings up the buttons, the catch button inside the
 * festival's period (the loading reply's CatchCat). A player who has not seen the guide
 * (myCatchCat's petOwned 0) gets the guide from the event button (1): CatchCatScreen's story page
 * (StoryScene: the texts are story pages spoken by 502, tools/make_texts.py), a hint at cells 50,
 * 37 and 49, each tapped, which traps the cat, and the trapped cat's page, whose end sends viewGuide
 * (10501). After it the event button starts a round (catch, 10502), which costs a unit of energy.
 * The round's board (BoardScene, the layout's element 7) is not played here: its won or lost
 * board only starts a new one (VillageStepRunner mode 3), and nothing in the first commit sends
 * its end (10503, mode 1), so no reply comes of it.
 */
@RunWith(RobolectricTestRunner.class)
public class CatchCatTest {

	@Test
	public void theGuideByTapsThenARoundCostsEnergy() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			d.tapMenu(41);
			assertTrue("#58 opens", d.waitForScene(58, 300));
			HomeScene scene = (HomeScene) d.scene();
			for (int i = 0; i < 300 && !(scene.initialized && scene.state == 0 && scene.nextState < 0); i++) {
				d.frames(1);
			}
			d.frames(30);
			assertTrue(scene.eventButton.visible);
			assertEquals(0, d.game().gameData.petOwned);
			d.tapElement(scene.mainLayer, 1);
			CatchCatScreen guide = overlay(d, CatchCatScreen.class);
			readStory(d);
			int[] hints = {50, 37, 49};
			for (int step = 0; step < hints.length; step++) {
				for (int i = 0; i < 300 && (guide.animating || guide.stage != step + 1); i++) {
					d.frames(1);
				}
				Point2 cell = (Point2) d.game().gameData.cellPositions.get(hints[step]);
				d.tap(cell.x * GameDriver.SCALE, cell.y * GameDriver.SCALE);
			}
			assertEquals("the cat is trapped where it started", 60, guide.catPos);
			readStory(d);
			for (int i = 0; i < 300 && d.game().gameData.petOwned == 0; i++) {
				d.frames(1);
			}
			assertEquals("the server has the guide seen", 1, d.game().gameData.petOwned);
			for (int i = 0; i < 300 && overlay(d, CatchCatScreen.class) != null; i++) {
				d.frames(1);
			}
			assertEquals(3, d.game().gameData.energy);
			d.tapElement(scene.mainLayer, 1);
			for (int i = 0; i < 300 && d.game().gameData.energy == 3; i++) {
				d.frames(1);
			}
			assertEquals(2, d.game().gameData.energy);
			assertTrue("a round opens no guide", overlay(d, CatchCatScreen.class) == null);
		} finally {
			d.stop();
		}
	}

	/** Waits for the story page and taps it (away from the board's cells) until it closes. */
	private static void readStory(GameDriver d) {
		StoryScene story = null;
		for (int i = 0; i < 300 && story == null; i++) {
			d.frames(1);
			story = overlay(d, StoryScene.class);
		}
		assertTrue("a story page shows", story != null);
		for (int i = 0; i < 300 && overlay(d, StoryScene.class) != null; i++) {
			if (story.width == 3) {
				d.tap(10, 10);
			} else {
				d.frames(1);
			}
		}
	}

	private static <T> T overlay(GameDriver d, Class<T> kind) {
		for (int i = 0; i < d.game().rootScreen.children.size(); i++) {
			Widget child = (Widget) d.game().rootScreen.children.get(i);
			if (kind.isInstance(child)) {
				return kind.cast(child);
			}
		}
		return null;
	}
}
