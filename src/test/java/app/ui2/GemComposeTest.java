package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.dialog.GameDialog;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Text;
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
 * into the gem bag. Two things the first commit never fills are given here: the recipes
 * (StageList.load reads its keys under empty strings, which stay empty) get one entry, and the
 * bag gets its size (GemInventory.count, which nothing sets) and two material gems through the
 * game's own loader (GemInventory.loadGems).
 */
@RunWith(RobolectricTestRunner.class)
public class GemComposeTest {

	@Test
	public void composingPutsTheNewGemIntoTheBag() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			StageEntry recipe = new StageEntry();
			recipe.unlockLevel = 1;
			recipe.buildTime = 103;
			GridPoint material = new GridPoint();
			material.column = 101;
			material.row = 2;
			recipe.spawns.add(material);
			d.game().composeInfo.items.add(recipe);
			d.between(() -> {
				JsonArray owned = new JsonArray();
				for (int i = 1; i <= 2; i++) {
					JsonObject gem = new JsonObject();
					gem.put(new Text("myGemId"), i);
					gem.put(new Text("GemId"), 101);
					gem.put(new Text("gLevel"), 1);
					owned.add(gem);
				}
				d.game().gems.count = 6;
				d.game().gems.loadGems(owned);
				return null;
			});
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
