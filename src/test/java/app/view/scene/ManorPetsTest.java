package app.view.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.model2.Pet;
import app.ui.stage.SettlementStep;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.PetSetup;

/**
 * Manor pets: a pet moves into a habitat. On the home island (#4) building menu 13 opens
 * the manor scene #27 for the building at the cursor (screens.setScene(27, ..).setContent(its
 * unit)); its grid lists the player's pets that live elsewhere, a pressed pet opens the move-in
 * dialog, whose confirm (ManorActionHandler mode 2) calls requestMove: manorcp/pet2 movetobuild
 * (1069), answered into PetMoveCallback. The test reaches the island through GameDriver.toHome,
 * gets a pet the way the pet shop buys one (PetSetup.buyPet), taps the habitat's menu entry 13, the
 * pet's cell and the dialog's confirm (8).
 */
@RunWith(RobolectricTestRunner.class)
public class ManorPetsTest {

	@Test
	public void aPetMovesIntoTheHabitat() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			Pet pet = PetSetup.buyPet(d, 101);
			SettlementStep habitat = (SettlementStep) d.game().buildingsCache.cells.get(0);
			ManorScene manor = open(d, habitat);
			assertEquals(1, manor.grid.adapter.size());
			assertEquals(pet, manor.grid.adapter.get(0));
			move(d, manor, 0);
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

	/** Taps the habitat's menu entry 13 and waits until the manor scene #27 takes taps. */
	public static ManorScene open(GameDriver d, SettlementStep habitat) {
		d.tapBuilding(habitat.type.id, 13);
		assertTrue(d.waitForScene(27, 100));
		ManorScene manor = (ManorScene) d.scene();
		for (int i = 0; i < 100 && !(manor.started && manor.active); i++) {
			d.frames(1);
		}
		return manor;
	}

	/** Taps the grid's pet cell at index and the move-in dialog's confirm (8). */
	public static void move(GameDriver d, ManorScene manor, int index) {
		d.tapCell((app.ui.Widget) manor.grid.children.get(index));
		JoinApply dialog = null;
		for (int i = 0; i < 100 && (dialog == null || dialog.hasPendingTasks()); i++) {
			d.frames(1);
			Object top = d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
			dialog = top instanceof JoinApply ? (JoinApply) top : null;
		}
		d.tapElement(dialog.stage, 8);
	}
}
