package app.view.scene;

import static org.junit.Assert.assertEquals;

import app.config.AppState;
import app.game.behavior.CityScene;
import app.game.behavior.GameScene;
import app.json.JsonObject;
import app.mathutil.Text;
import app.model2.Pet;
import app.ui.stage.SettlementStep;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 5, manor pets: a pet moves into a habitat. On the home island (#4) building menu 13 opens
 * the manor scene #27 for the building at the cursor (screens.setScene(27, ..).setContent(its
 * unit)); its grid lists the player's pets that live elsewhere, a pressed pet opens the move-in
 * dialog, whose confirm (ManorActionHandler mode 2) calls requestMove: manorcp/pet2 movetobuild
 * (1069), answered into PetMoveCallback. The test reaches the island through GameDriver.toHome,
 * gets a pet the way the pet shop buys one (villagecp/tradepet2 buyPet, 1096: its reply adds the
 * pet to the roster), opens #27 with the call menu 13 makes and confirms the move through the
 * dialog's handler.
 */
@RunWith(RobolectricTestRunner.class)
public class ManorPetsTest {

	@Test
	public void aPetMovesIntoTheHabitat() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			CityScene island = ((GameScene) d.scene()).view;
			JsonObject params = new JsonObject();
			params.put(new Text("pId"), 101);
			params.put(new Text("isNew"), 1);
			d.game().session.send(AppState.getInstance().baseUrl, new Text("villagecp"), new Text("tradepet2"), new Text("buyPet"), 1096, params, true, true, true, null);
			// the pet joins the roster; its notice closes by itself
			for (int i = 0; i < 600 && (d.game().petData.pets.activePets.size() == 0 || d.game().rootScreen.children.size() > 1); i++) {
				d.frames(1);
			}
			SettlementStep habitat = (SettlementStep) d.game().buildingsCache.cells.get(0);
			ManorScene manor = d.between(() -> {
				ManorScene scene = (ManorScene) d.game().screens.setScene(27, 1, false);
				scene.setContent(island.findBuildingById(habitat.itemId));
				return scene;
			});
			for (int i = 0; i < 100 && !manor.started; i++) {
				d.frames(1);
			}
			assertEquals(1, manor.grid.adapter.size());
			Pet pet = (Pet) manor.grid.adapter.get(0);

			ManorActionHandler confirm = new ManorActionHandler();
			confirm.bind(manor, 2);
			d.between(() -> {
				confirm.onComplete(pet);
				return null;
			});
			for (int i = 0; i < 200 && manor.buildTask.items.size() == 0; i++) {
				d.frames(1);
			}
			assertEquals(habitat.itemId, pet.battleId);
			assertEquals(1, manor.buildTask.items.size());
			assertEquals(0, manor.grid.adapter.size());
			assertEquals(pet.petId, habitat.settlementData.values[0]);
		} finally {
			d.stop();
		}
	}
}
