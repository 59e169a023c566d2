package game.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import m.bd.mine.MineSlot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 36 (mining): building menu 33 on the home island opens the mine (#12 MineIntroScreen), whose
 * board (VillageScreen, Board) is laid out from the mine settings of the seed tables; the quick-mine
 * button (11) asks to dig out every item on the board, and its confirm sends villagecp/mine
 * quickMine (7602), whose reply (MineEventHandler) counts the tiles and puts the items into the
 * bag. The test goes to the island (toHome), taps the mine (building 3011), whose menu's entry 33
 * opens #12, and makes the confirm's call: the screen switcher's own buttons (layout 29) are laid
 * over the whole screen by the layout generator, so taps on the board do not reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
	@Test
	public void quickMineDigsOutTheBoard() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			// quick mine is a VIP level 2 privilege (VipPrivilege), bought with the seed's quickMineFB gold
			d.server.grant("acc", "vipLevel", 2);
			d.toHome();
			// music off, as the settings page switches it (Robolectric's player refuses the mine's track)
			d.game().sound.musicOn = false;
			d.tapBuilding(3011, 33);
			assertTrue(d.waitForScene(12, 100));
			MineIntroScreen intro = (MineIntroScreen) d.scene();
			// the intro builds the board while the loading bar shows (frames then run on without it)
			for (int i = 0; i < 20000 && intro.gameView == null; i++) {
				d.frames(1);
			}
			d.frames(30);
			VillageScreen mine = intro.gameView;
			int tiles = mine.village.moves.size();
			assertTrue("the board holds mine items", tiles > 0);
			MineSlot found = (MineSlot) mine.village.moves.get(0);
			int held = d.game().giftCounter.getCount(found.entry.mineId);
			// the quick-mine button's confirm dialog calls ActionHandler step 8 (VillageScreen.quickMine)
			ActionHandler confirm = new ActionHandler();
			confirm.setup(mine, 8);
			// on the loop thread, between two frames, where the dialog's button calls it
			d.between(() -> {
				confirm.onComplete(null);
				return null;
			});
			for (int i = 0; i < 20000 && d.game().mineData.getCurrentMines() == 0; i++) {
				d.frames(1);
			}
			// every item on the board is dug out and goes to the bag
			assertEquals(tiles, d.game().mineData.getCurrentMines());
			assertEquals(0, mine.village.moves.size());
			assertEquals(90, d.game().getGold());
			assertTrue(d.game().giftCounter.getCount(found.entry.mineId) > held);
		} finally {
			d.stop();
		}
	}
}
