package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.dialog.GameDialog;
import app.stage.GridPoint;
import app.stage.StageEntry;
import game.gem.Gem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.Shown;

/**
 * Job 39 (gems), gem compose #47 (a tap on the gem workshop, building 3012, and its menu's entry
 * 35, ActionHandler mode 9): the player holds a recipe in the grid, taps compose (6) and
 * confirms; villagecp/gemCompose compose (9602) answers the new gem, which RewardApplier puts
 * into the gem bag. The recipes, which the first commit never fills (StageList.load reads its
 * keys under empty strings, which stay empty), get one entry; the bag's size and two material
 * gems, given the role on the stand-in, come with the login (GameState.applyServerData).
 */
@RunWith(RobolectricTestRunner.class)
public class GemComposeTest {

	@Test
	public void composingPutsTheNewGemIntoTheBag() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.server.grant("acc", "gem:101", 2);
			d.toHome();
			StageEntry recipe = new StageEntry();
			recipe.unlockLevel = 1;
			recipe.buildTime = 103;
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
			// two gems 101 in the bag: the recipe can be composed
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
					if (gem != null && gem.gemId == 103) {
						made = gem;
					}
				}
			}
			assertNotNull("the composed gem is in the bag", made);
		} finally {
			d.stop();
		}
	}
}
