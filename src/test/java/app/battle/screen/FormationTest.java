package app.battle.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.model2.Pet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.PetSetup;

/**
 * Formation: the player taps HUD 16 on the home island (#4), which opens it (#25
 * FormationScreen); a tap on a waiting pet (FormationClickHandler 4) opens its card, whose button
 * 41 (FormationClickHandler 5) places it in the grid, and leaving the screen saves the layout
 * (formation update, 2011) into the player's formation (PetPool.petBook) and marks the placed pet.
 * The test reaches the island (toHome), buys a pet as the pet shop does and takes these taps
 * (PetSetup.placeInFormation); it leaves by the switcher's next button (10), back to the island.
 */
@RunWith(RobolectricTestRunner.class)
public class FormationTest {
	@Test
	public void aPlacedPetIsSavedInTheFormation() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			Pet pet = PetSetup.buyPet(d, 104);
			FormationScreen formation = PetSetup.placeInFormation(d, pet);
			assertTrue(formation.slots.indexOf(pet) >= 0);
			assertTrue(pet.isFormation());
			assertEquals(1, d.game().petData.pets.petBook.countFilled());
			assertTrue(d.game().petData.pets.petBook.toText().value.contains(String.valueOf(pet.petId)));
		} finally {
			d.stop();
		}
	}

	/**
	 * A waiting pet dragged onto a free cell of the grid (FormationClickHandler 6) costs its price
	 * (template.code) as the card's button does: with one coin too few the pet stays waiting.
	 */
	@Test
	public void aPetDraggedOntoTheGridWithTooFewCoinsStaysWaiting() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			Pet pet = PetSetup.buyPet(d, 104);
			d.game().player.attributes.set(3, pet.template.code - 1);
			d.tapHud(16);
			assertTrue(d.waitForScene(25, 100));
			FormationScreen formation = (FormationScreen) d.scene();
			for (int i = 0; i < 300 && !(formation.initialized && formation.active); i++) {
				d.frames(1);
			}
			d.frames(10);
			BattleHeroPanel from = null;
			for (int i = 0; i < formation.toolbar.children.size(); i++) {
				BattleHeroPanel cell = (BattleHeroPanel) formation.toolbar.children.get(i);
				if (cell.target == pet) {
					from = cell;
				}
			}
			BattleSlotScene to = null;
			for (int i = formation.panel.children.size() - 1; i >= 0; i--) {
				BattleSlotScene slot = (BattleSlotScene) formation.panel.children.get(i);
				if (slot.target == null && !slot.isLocked()) {
					to = slot;
				}
			}
			assertNotNull(from);
			assertNotNull(to);
			float[] a = d.centre(from);
			float[] b = d.centre(to);
			d.drag(a[0], a[1], b[0], b[1]);
			d.frames(10);
			assertEquals(-1, formation.slots.indexOf(pet));
			assertTrue(formation.waiting.indexOf(pet) >= 0);
		} finally {
			d.stop();
		}
	}
}
