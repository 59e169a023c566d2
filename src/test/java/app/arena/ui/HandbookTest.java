package app.arena.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobLogin;
import start.JobPets;

/**
 * Job 14, pet handbook: the player opens it with HUD 14 on the home island, whose call is
 * setScene(11) (#11 ArenaScreen); it lists the species catalog by class code 101 to 107, and a tap
 * on an entry (FightListener) opens its details (HuntScene) only for a species the player has had.
 * The home island cannot be reached yet (the server choice #13 stays empty), so the test logs in,
 * buys a pet of species 101 as the pet shop does and makes the HUD's call and the cells' calls.
 */
@RunWith(RobolectricTestRunner.class)
public class HandbookTest {
	@Test
	public void handbookListsTheSpeciesAndOpensAnOwnedOne() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			JobLogin.login(d, "handbook-test");
			JobPets.buyPet(d, 101);
			JobPets.settle(d);
			d.openScene(11);
			assertTrue(d.waitForScene(11, 100));
			ArenaScreen handbook = (ArenaScreen) d.scene();
			// the screen loads behind the loading splash (Platform2.startLoading ... setProgress(100))
			for (int i = 0; i < 20000 && (handbook.allItems == null || app.mathutil.Platform2.isLoading()); i++) {
				d.frames(1);
			}
			JobPets.settle(d);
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

			FightListener tap = new FightListener();
			tap.bind(handbook);
			JobPets.settle(d);
			int shown = d.game().rootScreen.children.size();
			tap.onComplete(unseen);
			assertEquals(shown, d.game().rootScreen.children.size());
			tap.onComplete(owned);
			d.frames(10);
			assertTrue(d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1) instanceof HuntScene);
		} finally {
			d.stop();
		}
	}
}
