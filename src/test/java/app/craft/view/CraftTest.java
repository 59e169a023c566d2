package app.craft.view;

import static org.junit.Assert.assertEquals;

import app.craft.data.CraftCursor;
import app.dialog.ListView;
import app.ui.Group;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 42 (crafting): CraftScreen lists the life skills of the seed table (LifeSkill, loaded with
 * the seeds); a cell's button (8) buys the skill's next step for souls and sends it to the server
 * (villagecp/lifeskill create, 7500). Nothing in the first commit opens CraftScreen yet
 * (openDialog has no caller; neither a building menu nor the HUD's menus has an entry for it), so the test reaches the home island and makes that call between two
 * frames, as a button's handler would, then taps the first skill's button.
 */
@RunWith(RobolectricTestRunner.class)
public class CraftTest {

	@Test
	public void theFirstStepOfASkillCostsItsSouls() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			assertEquals(3, d.game().craftRecipes.skills.size());
			d.game().player.attributes.set(8, 25);
			final CraftScreen screen = d.between(() -> {
				CraftScreen s = new CraftScreen();
				s.openDialog();
				return s;
			});
			d.frames(30);
			ListView list = (ListView) screen.children.get(0);
			CraftDialog cell = (CraftDialog) list.children.get(0);
			CraftCursor cursor = (CraftCursor) cell.getItem();
			assertEquals(9901, cursor.recipe.skillId);
			d.tapElement(cell.state, 8);
			d.frames(10);
			// the first step costs 10 souls; the cursor moves to the stage's next step
			assertEquals(15, d.game().player.attributes.get(8));
			assertEquals(0, cursor.outerIndex);
			assertEquals(1, cursor.innerIndex);
			// the next one costs 20: with 15 souls it is refused and nothing is spent
			d.tapElement(cell.state, 8);
			d.frames(10);
			assertEquals(15, d.game().player.attributes.get(8));
			assertEquals(1, cursor.innerIndex);
		} finally {
			d.stop();
		}
	}
}
