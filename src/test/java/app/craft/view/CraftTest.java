package app.craft.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.craft.data.CraftCursor;
import app.dialog.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Crafting: entry 45 of the HUD's function menu (GameHud.CRAFT) opens
 * CraftScreen, which lists the life skills of the seed table (LifeSkill, loaded with the seeds);
 * a cell's button (8) buys the skill's next step for souls and sends it to the server
 * (villagecp/lifeskill create, 7500), where the stand-in takes the seed's souls of the step; the
 * cell then shows the skill's next step.
 */
@RunWith(RobolectricTestRunner.class)
public class CraftTest {

	@Test
	public void theFirstStepOfASkillCostsItsSouls() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.server.grant("acc", "soul", 25);
			d.toHome();
			assertEquals(3, d.game().craftRecipes.skills.size());
			assertEquals(25, d.game().player.attributes.get(8));
			d.tapMenu(45);
			CraftScreen screen = null;
			for (int i = 0; i < 200 && (screen == null || screen.hasPendingTasks()); i++) {
				d.frames(1);
				screen = find(d);
			}
			assertNotNull("menu 45 opens the life skills", screen);
			d.frames(10);
			ListView list = (ListView) screen.children.get(0);
			CraftDialog cell = (CraftDialog) list.children.get(0);
			CraftCursor cursor = (CraftCursor) cell.getItem();
			assertEquals(9901, cursor.recipe.skillId);
			d.tapElement(cell.state, 8);
			d.frames(20);
			// the first step costs 10 souls; the cursor moves to the stage's next step, which the
			// cell shows as its cost (20)
			assertEquals(15, d.game().player.attributes.get(8));
			assertEquals(15, d.server.amount("acc", "soul"));
			assertEquals(0, cursor.outerIndex);
			assertEquals(1, cursor.innerIndex);
			assertEquals(20, cursor.current());
			// the next one costs 20: with 15 souls it is refused and nothing is spent
			d.tapElement(cell.state, 8);
			d.frames(10);
			assertEquals(15, d.game().player.attributes.get(8));
			assertEquals(15, d.server.amount("acc", "soul"));
			assertEquals(1, cursor.innerIndex);
		} finally {
			d.stop();
		}
	}

	private static CraftScreen find(GameDriver d) {
		for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
			Object child = d.game().rootScreen.children.get(c);
			if (child instanceof CraftScreen) {
				return (CraftScreen) child;
			}
		}
		return null;
	}
}
