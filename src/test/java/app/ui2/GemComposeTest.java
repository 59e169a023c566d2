package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.dialog.GameDialog;
import app.stage.GridPoint;
import app.stage.StageEntry;
import game.gem.Gem;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.Shown;

/**
 * Gems, gem compose #47 (a tap on the gem workshop, building 3012, and its menu's entry
 * 35, ActionHandler mode 9): the player holds a recipe in the grid, taps compose (6) and
 * confirms; villagecp/gemCompose compose (9602) answers the new gem, which RewardApplier puts
 * into the gem bag, and the materials taken (delGems), which it takes out. The recipes, which the
 * first commit never fills (StageList.load reads its keys under empty strings, which stay empty),
 * get one entry, the stand-in's rule (two gems 101 make a 102); the bag's size and three gems 101
 * and three 105, given the role on the stand-in, come with the login (GameState.applyServerData):
 * the six places are full, and the compose leaves five. With one gem 101 left the compose is
 * refused and nothing changes.
 */
@RunWith(RobolectricTestRunner.class)
public class GemComposeTest {

	@Test
	public void composingPutsTheNewGemIntoTheBag() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.server.grant("acc", "gem:101", 3);
			d.server.grant("acc", "gem:105", 3);
			d.toHome();
			StageEntry recipe = new StageEntry();
			recipe.unlockLevel = 1;
			recipe.buildTime = 102;
			GridPoint material = new GridPoint();
			material.column = 101;
			material.row = 2;
			recipe.spawns.add(material);
			d.game().composeInfo.items.add(recipe);
			d.tapBuilding(3012, 35);
			assertTrue(d.waitForScene(47, 100));
			GemComposeScreen screen = (GemComposeScreen) d.scene();
			for (int i = 0; i < 200 && !screen.active; i++) {
				d.frames(1);
			}
			d.frames(10);
			// a tap selects the first recipe (a grid selects on a tap, Input.isTapped)
			d.tapCell((app.ui.Widget) screen.grid.children.get(0));
			d.frames(5);
			assertEquals(recipe, screen.selectedGem);
			// three gems 101 in the bag: the recipe can be composed
			List<Integer> materials = gemIds(d, 101);
			assertEquals(3, materials.size());
			// with three gems 105 the bag's six places are full, which the compose still takes
			List<Integer> held = gemIds(d, 0);
			assertEquals(6, held.size());
			assertEquals(0, d.game().gems.bag.countEmpty());
			assertEquals(true, screen.stateGroup.hasStates);
			d.tapElement(screen.layout, 6);
			GameDialog dialog = Shown.dialog(d, 60);
			assertNotNull(dialog);
			d.frames(10);
			d.tapElement(dialog.mainPanel, 4);
			Gem made = null;
			for (int i = 0; i < 300 && made == null; i++) {
				d.frames(1);
				for (int s = 0; s < d.game().gems.bag.slots.size(); s++) {
					Gem gem = (Gem) d.game().gems.bag.slots.get(s);
					if (gem != null && gem.gemId == 102) {
						made = gem;
					}
				}
			}
			assertNotNull("the composed gem is in the bag", made);
			// two of the gems 101 are gone from the bag and from the stand-in, the third stays on both
			List<Integer> left = gemIds(d, 101);
			assertEquals(1, left.size());
			for (int id : materials) {
				assertEquals(id == left.get(0), d.server.gem("acc", id) != null);
			}
			// five gems now, the same on both sides
			held.add(made.equippedGemId);
			assertEquals(5, gemIds(d, 0).size());
			for (int id : held) {
				assertEquals(gemIds(d, 0).contains(id), d.server.gem("acc", id) != null);
			}
			// a second compose with one gem 101 left is refused: its button (6) takes no tap, nothing
			// is sent and nothing changes on either side
			assertEquals(false, screen.stateGroup.hasStates);
			d.frames(60);
			d.tapElement(screen.layout, 6);
			assertNull(Shown.dialog(d, 30));
			assertEquals(left, gemIds(d, 101));
			assertEquals(1, gemIds(d, 102).size());
			assertNotNull(d.server.gem("acc", left.get(0)));
			assertNotNull(d.server.gem("acc", made.equippedGemId));
		} finally {
			d.stop();
		}
	}

	/**
	 * A swipe across the recipe grid (GridView, horizontal pages) turns its page: with more
	 * recipes than one page holds, a drag from its right edge to its left shows the second page.
	 */
	@Test
	public void aSwipeTurnsTheRecipePage() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			for (int i = 0; i < 3; i++) {
				StageEntry recipe = new StageEntry();
				recipe.unlockLevel = 1;
				recipe.buildTime = 102;
				GridPoint material = new GridPoint();
				material.column = 101;
				material.row = 2;
				recipe.spawns.add(material);
				d.game().composeInfo.items.add(recipe);
			}
			d.tapBuilding(3012, 35);
			assertTrue(d.waitForScene(47, 100));
			GemComposeScreen screen = (GemComposeScreen) d.scene();
			for (int i = 0; i < 200 && !screen.active; i++) {
				d.frames(1);
			}
			d.frames(10);
			app.dialog.GridView grid = screen.grid;
			assertTrue("more than one page: " + grid.pageCount, grid.pageCount > 1);
			assertEquals(0, grid.pageIndex);
			float x = (app.ui.Widget.originX(grid) + grid.screenX - 5) * GameDriver.SCALE;
			float y = (app.ui.Widget.originY(grid) + grid.screenY / 2f) * GameDriver.SCALE;
			d.drag(x, y, x - (grid.screenX - 10) * GameDriver.SCALE, y);
			assertEquals(1, grid.pageIndex);
		} finally {
			d.stop();
		}
	}

	/** The ids (myGemId) of the gems of a type (0: all) in the game's bag. */
	private static List<Integer> gemIds(GameDriver d, int type) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int s = 0; s < d.game().gems.bag.slots.size(); s++) {
			Gem gem = (Gem) d.game().gems.bag.slots.get(s);
			if (gem != null && (type == 0 || gem.gemId == type)) {
				ids.add(gem.equippedGemId);
			}
		}
		return ids;
	}
}
