package app.breeding.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.model2.Pet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import pets.PetSlot;
import start.GameDriver;
import start.PetSetup;

/**
 * Breeding: on the breeding screen (#24) the player puts two pets into the pair list (a
 * pet's cell in the grid opens its card, BreedingScreen, whose confirm 8 is VillageActionTask 2),
 * presses breed (button 34, whose animation ends in
 * VillageActionTask 9: villagecp/breed breed, 7701), pays to clear the cell's cooldown (a tap on the cell asks, VillageActionTask 10 pays: clearcd, 7705, whose
 * ClearCooldownCallback opens the hatch popup VillageController) and claims the egg there (button
 * 41: claim, 7703). The cells, the level asked for and the hatch time come from the Breed seed.
 * #24 opens from the function menu's entry 20 (the breeding building, 3013, is not on a new
 * island).
 */
@RunWith(RobolectricTestRunner.class)
public class BreedingTest {
	@Test
	public void twoPetsBreedAnEggThatHatchesIntoANewPet() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			Pet first = PetSetup.buyPet(d, 101);
			Pet second = PetSetup.buyPet(d, 102);
			PetSetup.settle(d);
			// the Breed seed: three cells, the first free
			assertEquals(3, d.game().village.slots.size());
			BreedingState breeding = open(d);
			assertEquals(2, breeding.gridView.adapter.size());

			// a tap on the closed second cell asks to open it; the confirm (VillageActionTask 7,
			// opencell 7700) pays its CellFBPrice, 50 gold, here and on the server
			int goldBefore = d.game().getGold();
			int serverGold = d.server.amount("acc", "FBMoney");
			d.tapCell((app.ui.Widget) breeding.bandView.children.get(1));
			app.dialog.GameDialog open = start.Shown.dialog(d, 60);
			assertNotNull("the closed cell asks to open it", open);
			d.frames(10);
			d.tapElement(open.mainPanel, 4);
			for (int i = 0; i < 300 && d.server.amount("acc", "FBMoney") == serverGold; i++) {
				d.frames(1);
			}
			assertEquals(serverGold - 50, d.server.amount("acc", "FBMoney"));
			assertEquals(goldBefore - 50, d.game().getGold());
			assertTrue(((PetSlot) d.game().village.slots.get(1)).isActive());
			assertFalse(((PetSlot) d.game().village.slots.get(2)).isActive());

			PetSlot cell = breed(d, breeding, first, second);
			assertEquals(0, breeding.gridView.adapter.size());
			assertTrue(cell.isBusy());
			// the egg is of the first parent's species and hatches breedTime later
			assertEquals(101, cell.getPId());
			assertTrue(cell.getCdEndTime() > d.game().clock.now());

			// a tap on the busy cell asks whether to pay to hatch it now; the dialog's confirm
			// (VillageActionTask 10) pays for the time left (clearcd, 7705)
			int gold = d.game().getGold();
			serverGold = d.server.amount("acc", "FBMoney");
			d.tapCell((app.ui.Widget) breeding.bandView.children.get(0));
			app.dialog.GameDialog pay = start.Shown.dialog(d, 60);
			assertNotNull("the busy cell asks to pay", pay);
			d.frames(10);
			d.tapElement(pay.mainPanel, 4);
			for (int i = 0; i < 300 && d.server.amount("acc", "FBMoney") == serverGold; i++) {
				d.frames(1);
			}
			assertTrue(d.game().getGold() < gold);
			assertEquals(d.game().getGold(), d.server.amount("acc", "FBMoney"));
			VillageController hatch = null;
			for (int i = 0; i < 300 && hatch == null; i++) {
				d.frames(1);
				hatch = find(d);
			}
			assertNotNull(hatch);
			int pets = d.game().petData.pets.getActiveCount();
			// the popup fades in before its button takes a press
			d.frames(20);
			d.tapElement(hatch.renderer, 41);
			for (int i = 0; i < 300 && d.game().petData.pets.getActiveCount() == pets; i++) {
				d.frames(1);
			}
			assertEquals(pets + 1, d.game().petData.pets.getActiveCount());
			assertFalse(cell.isBusy());
			assertTrue(d.game().village.hasBreedItem(101, 101));
		} finally {
			d.stop();
		}
	}

	/** Opens the breeding screen (24) from the island's menu (20) and waits until it takes taps. */
	public static BreedingState open(GameDriver d) throws InterruptedException {
		d.tapMenu(20);
		assertTrue(d.waitForScene(24, 100));
		BreedingState breeding = (BreedingState) d.scene();
		for (int i = 0; i < 200 && !(breeding.initialized && breeding.active); i++) {
			d.frames(1);
		}
		PetSetup.settle(d);
		return breeding;
	}

	/** Picks the two parents and presses breed: the first cell takes their egg. */
	public static PetSlot breed(GameDriver d, BreedingState breeding, Pet first, Pet second) throws InterruptedException {
		pick(d, breeding, first);
		pick(d, breeding, second);
		assertEquals(2, breeding.slotList.items.size());
		PetSlot cell = (PetSlot) d.game().village.slots.get(0);
		// the breed button (34) plays its animation, whose end is VillageActionTask 9 (breed, 7701)
		PetSetup.press(d, breeding.hud.computeRect(34));
		for (int i = 0; i < 300 && !cell.isBusy(); i++) {
			d.frames(1);
		}
		return cell;
	}

	/** Taps the pet's cell in the grid (its card, BreedingScreen) and the card's confirm (8, VillageActionTask 2). */
	static void pick(GameDriver d, BreedingState breeding, Pet pet) {
		for (int i = 0; i < breeding.gridView.children.size(); i++) {
			app.dialog.TileCell cell = (app.dialog.TileCell) breeding.gridView.children.get(i);
			if (cell != null && cell.getItem() == pet) {
				d.tapCell(cell);
			}
		}
		BreedingScreen card = null;
		for (int i = 0; i < 100 && (card == null || card.hasPendingTasks()); i++) {
			d.frames(1);
			Object top = d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
			card = top instanceof BreedingScreen ? (BreedingScreen) top : null;
		}
		assertNotNull("the pet's card did not open", card);
		d.tapElement(card.renderer, 8);
		for (int i = 0; i < 100 && d.game().rootScreen.children.indexOf(card) >= 0; i++) {
			d.frames(1);
		}
	}

	private static VillageController find(GameDriver d) {
		app.mathutil.ObjectList shown = d.game().rootScreen.children;
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof VillageController) {
				return (VillageController) shown.get(i);
			}
		}
		return null;
	}
}
