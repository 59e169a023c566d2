package app.arena.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.PetSetup;

/**
 * Pet handbook: the player taps HUD 14 on the home island (#4), which opens it (#11
 * ArenaScreen); it lists the species catalog by class code 101 to 107, and a tap on an entry
 * (FightListener) opens its details (HuntScene) only for a species the player has had. The test
 * reaches the island (toHome), buys a pet of species 101 as the pet shop does, taps HUD 14 and
 * the cells of the grid shown (all species).
 */
@RunWith(RobolectricTestRunner.class)
public class HandbookTest {
	@Test
	public void handbookListsTheSpeciesAndOpensAnOwnedOne() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			PetSetup.buyPet(d, 101);
			d.tapHud(14);
			assertTrue(d.waitForScene(11, 100));
			ArenaScreen handbook = (ArenaScreen) d.scene();
			// the screen loads behind the loading splash (Platform2.startLoading ... setProgress(100))
			for (int i = 0; i < 20000 && (handbook.allItems == null || app.mathutil.Platform2.isLoading()); i++) {
				d.frames(1);
			}
			PetSetup.settle(d);
			assertEquals(7, handbook.allItems.size());
			// one list per class code 101..107
			for (app.mathutil.ObjectList list : new app.mathutil.ObjectList[] {handbook.items101, handbook.items102,
					handbook.items103, handbook.items104, handbook.items105, handbook.items106, handbook.items107}) {
				assertEquals(1, list.size());
			}
			HuntSceneParams owned = (HuntSceneParams) handbook.items101.get(0);
			HuntSceneParams unseen = (HuntSceneParams) handbook.items102.get(0);
			assertTrue(owned.active);
			assertFalse(unseen.active);

			// the grid takes taps once it has slid in
			d.frames(30);
			int shown = d.game().rootScreen.children.size();
			d.tapCell(cellOf(handbook, unseen));
			d.frames(10);
			assertEquals(shown, d.game().rootScreen.children.size());
			d.tapCell(cellOf(handbook, owned));
			d.frames(10);
			assertTrue(d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1) instanceof HuntScene);
		} finally {
			d.stop();
		}
	}

	/** The shown grid's cell of the entry. */
	private static app.ui.Widget cellOf(ArenaScreen handbook, HuntSceneParams entry) {
		for (int i = 0; i < handbook.current.children.size(); i++) {
			app.dialog.TileCell cell = (app.dialog.TileCell) handbook.current.children.get(i);
			if (cell.getItem() == entry) {
				return cell;
			}
		}
		throw new AssertionError("no cell shows the entry");
	}
}
