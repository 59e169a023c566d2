package app.breeding.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.model2.Pet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import pets.PetSlot;
import start.GameDriver;
import start.PetSetup;

/**
 * Breeding's rule (BreedingState, button 34): a pair is two pets; with one chosen the breed button
 * only shows a notice, and no breeding request leaves. #24 opens from the function menu's entry
 * 20; the pet is put in the pair by its cell and its card's confirm (8).
 */
@RunWith(RobolectricTestRunner.class)
public class BreedingRulesTest {
	@Test
	public void oneChosenPetBreedsNothing() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			Pet only = PetSetup.buyPet(d, 101);
			// function menu 20 opens #24; a tap on the pet's cell opens its card, whose confirm (8) puts it in the pair
			BreedingState breeding = BreedingTest.open(d);
			assertEquals(only, ((app.dialog.TileCell) breeding.gridView.children.get(0)).getItem());
			BreedingTest.pick(d, breeding, only);
			assertEquals(1, breeding.slotList.items.size());
			PetSetup.press(d, breeding.hud.computeRect(34));
			boolean notice = false;
			for (int i = 0; i < 20 && !notice; i++) {
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					notice |= d.game().rootScreen.children.get(c) instanceof app.dialog.MatchScreen;
				}
				d.frames(1);
			}
			assertTrue("the breed button shows a notice", notice);
			d.frames(60);
			assertEquals(0, d.game().session.getPendingCount());
			assertFalse(((PetSlot) d.game().village.slots.get(0)).isBusy());
			assertEquals(1, breeding.slotList.items.size());
		} finally {
			d.stop();
		}
	}
}
