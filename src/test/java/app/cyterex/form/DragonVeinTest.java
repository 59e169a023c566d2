package app.cyterex.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.config.AppState;
import app.config.GameState;
import app.cyterex.menu.SkyWorldTest;
import app.dragon.data.DragonStats;
import app.event.gift.BuildingActionTest;
import app.json.JsonObject;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Dragon, the dragon vein and evolution: they list the player's dragons (pets whose
 * species has status 8; the stand-in's clone species is one). The role makes a clone in the sky
 * world (BuildingActionTest.makeClone); the sky world's dragon item (4) opens the vein form
 * (CyteRexForm), whose first dragon's vein track (CyteRexPage) reads the veins the seed table
 * dragon_venation gives (DragonData.loadVenations); the evolution item (2) opens the evolution
 * form (app/dragon/ui/CyteRexForm), whose panel (DragonInfoPanel) reads the clone's evolution
 * from dragon_evolution; its evolve button makes the clone the next stage. The track's first
 * step is the clone's next: its cell's card (CyteRexEffect) sends upVenation, which the stand-in
 * charges (the step's item 999 and Gold) and keeps, and whose reply gives the game the step. The
 * game's side of the login's carry (GameState.applyServerData) needs a new game: untested here.
 */
@RunWith(RobolectricTestRunner.class)
public class DragonVeinTest {

	@Test
	public void theCloneShowsInTheVeinAndTheEvolution() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.server.grant("acc", "money", 100000);
			d.server.grant("acc", "999", 1);
			d.frames(30);
			d.toHome();
			Pet clone = BuildingActionTest.makeClone(d);
			assertEquals(6, d.game().dragonData.venations.size());
			SkyWorldTest.choose(d, 4);
			CyteRexForm vein = null;
			for (int i = 0; i < 300 && (vein == null || vein.helper == null); i++) {
				vein = (CyteRexForm) find(d, CyteRexForm.class);
				d.frames(1);
			}
			assertEquals(1, vein.subPanel.adapter.size());
			assertEquals(clone, vein.page);
			assertNotNull(vein.mainHelper);
			// the first step's cell (vId 1, the clone's next) opens its card; the card's button (7)
			// sends villagecp/dragon upVenation (11206): one item 999 and 10000 coins (Gold 1) taken
			// on both sides, the step kept by the stand-in (its login's myVenation) and the game
			GameState game = d.game();
			int money = game.player.getMoney();
			CyteRexScene track = (CyteRexScene) vein.helper.bgSprite.children.get(0);
			CyteRexSkillPage first = (CyteRexSkillPage) track.leftPanel.children.get(0);
			Rect icon = null;
			for (int i = 0; i < 300 && icon == null; i++) {
				icon = d.between(() -> first.currentBounds());
				d.frames(1);
			}
			d.tap((icon.x + icon.width / 2) * GameDriver.SCALE, (icon.y + icon.height / 2) * GameDriver.SCALE);
			CyteRexEffect card = null;
			for (int i = 0; i < 100 && (card == null || card.hasPendingTasks()); i++) {
				card = (CyteRexEffect) find(d, CyteRexEffect.class);
				d.frames(1);
			}
			d.tapElement(card.frontSprite, 7);
			for (int i = 0; i < 300 && game.player.getMoney() == money; i++) {
				d.frames(1);
			}
			DragonStats stats = d.between(() -> game.dragonData.getOrCreateDragon(clone.petId));
			assertEquals(2, stats.dragonTypeId);
			assertEquals(10, stats.hitPoints);
			JsonObject kept = d.ask(AppState.getInstance().auth, "manor", "index", new JsonObject())
					.getArray(new Text("myVenation")).getObject(0);
			assertEquals(clone.petId, kept.getInt(new Text("mypId")));
			assertEquals(2, kept.getInt(new Text("vId")));
			assertEquals(10, kept.getInt(new Text("HP")));
			assertEquals(money - 10000, game.player.getMoney());
			assertEquals(money - 10000, d.server.amount("acc", "money"));
			assertEquals(0, game.giftCounter.getCount(999));
			assertEquals(0, d.server.stuff("acc", "999"));
			// the form's close button (63) takes the player back to the sky world
			d.tapElement(vein.view, 63);
			for (int i = 0; i < 100 && find(d, CyteRexForm.class) != null; i++) {
				d.frames(1);
			}
			SkyWorldTest.tapItem(d, 2);
			app.dragon.ui.CyteRexForm evolution = null;
			for (int i = 0; i < 300 && (evolution == null || evolution.infoPanel == null); i++) {
				evolution = (app.dragon.ui.CyteRexForm) find(d, app.dragon.ui.CyteRexForm.class);
				d.frames(1);
			}
			assertEquals(1, evolution.list.adapter.size());
			assertEquals(clone, evolution.infoPanel.cyteRex);
			assertEquals(1, d.game().dragonData.getEvolution(107).petLevel);
			// the panel's evolve button (1) sends villagecp/dragon evolution (11207); the reply's
			// pet (RequestRouter) is the next stage, and the panel is built again (ClickHandler)
			d.frames(20);
			d.tapElement(evolution.infoPanel.layout, 1);
			for (int i = 0; i < 300 && clone.template.id == 107; i++) {
				d.frames(1);
			}
			assertEquals(108, clone.template.id);
		} finally {
			d.stop();
		}
	}

	/** The first child of the game's root screen of the given class, or null. */
	static Object find(GameDriver d, Class<?> type) {
		return d.between(() -> {
			for (int i = 0; i < d.game().rootScreen.children.size(); i++) {
				Object child = d.game().rootScreen.children.get(i);
				if (type.isInstance(child)) {
					return child;
				}
			}
			return null;
		});
	}
}
