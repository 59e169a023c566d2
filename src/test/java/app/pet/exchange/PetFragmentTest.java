package app.pet.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.dialog.GameDialog;
import app.model2.Pet;
import app.scene2.VillageScene;
import app.ui.Widget;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.PetSetup;

/**
 * Pet fragments: the gacha board (app/scene2/VillageScene) has a button (0x1C) that opens
 * the fragment screen (PetExchangeScene); its second tab lists the owned pets of the species the
 * petdecompose table names, each cell (VillagePage) with a decompose button (9) whose
 * confirmation dialog runs PetDecomposeAction: petfragment decompose (8101), answered with the
 * pets that went, which PetCommandHandler drops from the roster; the player's fragments come with
 * the next login's data (GameState.applyServerData) and fill the first tab, the exchange.
 * No first-commit code opens the gacha board (#49 is the furnace door's floors), so the test shows it;
 * from there it goes by taps: the board's button, the second tab (once the screen has faded in: a
 * fading screen takes no press), the cell's decompose button (9, shown while the species is in the
 * player's collection, PetRoster.idSet) and the dialog's confirm.
 */
@RunWith(RobolectricTestRunner.class)
public class PetFragmentTest {
	@Test
	public void decomposingAPetTakesItFromTheRoster() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			Pet pet = PetSetup.buyPet(d, 103);
			assertEquals(1, d.game().petData.pets.getActiveCount());
			VillageScene board = showBoard(d);
			// the board lists the gacha's three options from its getInfo reply (8900)
			assertEquals(3, d.game().gachaData.gachaEntries.size());
			d.tapElement(board.board, 0x1C);
			PetExchangeScene fragments = null;
			for (int i = 0; i < 100 && (fragments == null || fragments.hasPendingTasks()); i++) {
				d.frames(1);
				fragments = (PetExchangeScene) find(d, PetExchangeScene.class);
			}
			assertNotNull("the board's button opens the fragment screen", fragments);
			PetSetup.settle(d);

			// the second tab: the pets that can be decomposed
			PetExchangeScene screen = fragments;
			for (int i = 0; i < 100 && !screen.active; i++) {
				d.frames(1);
			}
			d.tapCell((Widget) screen.stateData.children.get(1));
			assertEquals(1, screen.stateData.selectedIndex);
			assertEquals(screen.fragmentTask, screen.activeTask);
			assertEquals(1, screen.fragmentTask.adapter.size());
			assertEquals(pet, screen.fragmentTask.adapter.get(0));
			d.frames(5);
			VillagePage cell = (VillagePage) screen.fragmentTask.children.get(0);
			assertEquals(pet, cell.pet);
			// the cell's decompose button (9) asks first; its dialog's confirm is PetDecomposeAction
			d.tapElement(cell.root, 9);
			GameDialog dialog = null;
			for (int i = 0; i < 60 && (dialog == null || dialog.hasPendingTasks()); i++) {
				d.frames(1);
				dialog = (GameDialog) find(d, GameDialog.class);
			}
			assertNotNull(dialog);
			d.frames(10);
			d.tapElement(dialog.mainPanel, 4);
			for (int i = 0; i < 300 && d.game().petData.pets.getActiveCount() > 0; i++) {
				d.frames(1);
			}
			assertEquals(0, d.game().petData.pets.getActiveCount());
			assertNull(d.game().petData.pets.findActivePet(pet.petId));
			// the cell stays on the screen (the roster still knows the species): its button and
			// confirm send the same pet again, which the role no longer holds and the stand-in refuses
			d.tapElement(cell.root, 9);
			GameDialog second = null;
			for (int i = 0; i < 60 && (second == null || second == dialog || second.hasPendingTasks()); i++) {
				d.frames(1);
				second = (GameDialog) find(d, GameDialog.class);
			}
			d.frames(10);
			d.tapElement(second.mainPanel, 4);
			// the confirm sends the request, then the dialog goes
			for (int i = 0; i < 300 && (find(d, GameDialog.class) != null || d.game().session.getPendingCount() > 0); i++) {
				d.frames(1);
			}

			// the pet's fragments come with the player's data at the next login (loadPetCounts) and
			// the exchange tab lists its species with them
			d.game().player.userId = 0;
			d.toHome();
			VillageScene again = showBoard(d);
			d.tapElement(again.board, 0x1C);
			for (int i = 0; i < 100 && find(d, PetExchangeScene.class) == null; i++) {
				d.frames(1);
			}
			PetSetup.settle(d);
			PetExchangeScene exchange = (PetExchangeScene) find(d, PetExchangeScene.class);
			assertEquals(1, exchange.exchangeTask.adapter.size());
			app.pet.data.PetProgress owned = (app.pet.data.PetProgress) exchange.exchangeTask.adapter.get(0);
			assertEquals(pet.template.id, owned.petId);
			assertEquals(10, owned.bonus); // one pet's fragments (the stand-in's FRAGMENTS_PER_PET), once
		} finally {
			d.stop();
		}
	}

	/** Shows the gacha board over the island as the game shows its panels (on its root). */
	private static VillageScene showBoard(GameDriver d) throws Exception {
		VillageScene board = d.between(() -> {
			VillageScene shown = new VillageScene();
			Widget.beginInteraction(shown, null, 0, 0, shown.screenX, shown.screenY);
			return shown;
		});
		for (int i = 0; i < 200 && !board.initialized; i++) {
			d.frames(1);
		}
		PetSetup.settle(d);
		return board;
	}

	private static Object find(GameDriver d, Class<?> type) {
		app.mathutil.ObjectList shown = d.game().rootScreen.children;
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (type.isInstance(shown.get(i))) {
				return shown.get(i);
			}
		}
		return null;
	}
}
