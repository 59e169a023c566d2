package game.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.config.NameResolver;
import app.dialog.GameDialog;
import app.mathutil.Point2;
import java.io.File;
import m.bd.mine.MapCell;
import m.bd.mine.MineSlot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.StandInServer;
import start.GameDriver;
import start.Shown;

/**
 * Mining: building menu 33 on the home island opens the mine (#12 MineIntroScreen), whose
 * board (VillageScreen, Board) is laid out from the mine settings of the seed tables. A tap on a
 * tile that holds an item digs it (VillageScreen.digCursorCell): villagecp/mine mine (7601), whose
 * reply (MineEventHandler) counts the dig; the dig's effects end in the item flying to the bag
 * (ActionHandler 0, 2, 3, 1), and the board takes taps again. The board is random (Board.setup):
 * the test drags it until the tile it digs lies in view. The quick-mine button (11, shown from VIP level 2) asks
 * to dig out every item on the board, and its confirm sends villagecp/mine quickMine (7602), whose
 * reply counts the tiles and puts the items into the bag. The mine's placeholder layout (ui108)
 * keeps its buttons and labels in a strip along the top, so a tap below reaches the board.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
	@Test
	public void tapsOnTwoItemTilesDigBoth() throws Exception {
		StandInServer server = new StandInServer(0, new File("src/main/assets"));
		server.start();
		GameDriver d = new GameDriver(server);
		try {
			VillageScreen mine = openMine(d);
			int item = 0;
			for (int dug = 1; dug <= 2; dug++) {
				MineSlot slot = (MineSlot) mine.village.moves.get(0);
				item = slot.entry.mineId;
				int left = mine.village.moves.size();
				tapTile(d, mine, slot.slotX, slot.slotY);
				assertEquals(mine.village.getCell(slot.slotX, slot.slotY), mine.village.cursor);
				// the dig's effects end in the item flying to the bag, which counts it (ActionHandler 1)
				for (int i = 0; i < 600 && mine.village.moves.size() == left; i++) {
					d.frames(1);
				}
				assertEquals(left - 1, mine.village.moves.size());
				assertEquals(dug, d.game().mineData.getCurrentMines());
				// the seed's amount of the item, in the bag and on the server
				assertEquals(slot.entry.mineCount, d.game().giftCounter.getCount(slot.entry.mineId));
				assertEquals(slot.entry.mineCount, d.server.mined("acc", slot.entry.mineId));
				// the dialog that names the find closes by its button
				d.tapElement(Shown.dialog(d, 200).mainPanel, 4);
				d.frames(10);
			}
			// a new game against the same stand-in finds the dug item in its bag (the login's myGiftStuff)
			d.stop();
			d = new GameDriver(server);
			d.frames(30);
			d.toHome();
			assertTrue(server.mined("acc", item) > 0);
			assertEquals(server.mined("acc", item), d.game().giftCounter.getCount(item));
		} finally {
			d.stop();
			server.stop();
		}
	}

	@Test
	public void quickMineDigsOutTheBoard() throws Exception {
		GameDriver d = new GameDriver();
		try {
			VillageScreen mine = openMine(d);
			int tiles = mine.village.moves.size();
			MineSlot first = (MineSlot) mine.village.moves.get(0);
			int held = d.game().giftCounter.getCount(first.entry.mineId);
			d.tapElement(mine.root, 11);
			GameDialog dialog = Shown.dialog(d, 200);
			assertNotNull("quick mine asks to confirm", dialog);
			d.frames(10);
			d.tapElement(dialog.mainPanel, 4);
			for (int i = 0; i < 600 && d.game().mineData.getCurrentMines() == 0; i++) {
				d.frames(1);
			}
			// every item on the board is dug out and goes to the bag, for the seed's gold
			assertEquals(tiles, d.game().mineData.getCurrentMines());
			assertEquals(0, mine.village.moves.size());
			assertEquals(90, d.game().getGold());
			assertTrue(d.game().giftCounter.getCount(first.entry.mineId) > held);
		} finally {
			d.stop();
		}
	}

	/**
	 * Past the free digs (the Mine seed's freeMineTimes, 5) a dig costs the game's price
	 * (MineData.getMinePrice: FBPrice 2, then FBPriceSpan 1 more a dig), taken in the game and on
	 * the server. The game's free-dig check counts what the price counts, each dig once (its reply,
	 * MineEventHandler): five free digs of empty tiles, a sixth of an item for 2 of the 4 gold, and
	 * a seventh, priced 3, that the 2 gold left do not pay: the game shows 22050 and sends nothing.
	 */
	@Test
	public void digsPastTheFreeOnesCostTheGamesPrice() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.server.grant("acc", "FBMoney", 4);
			VillageScreen mine = openMine(d);
			int dug = 0;
			for (int i = 0; dug < 5; i++) {
				MapCell tile = mine.village.getCell(i % mine.village.size, i / mine.village.size);
				if (tile.kind != 0) {
					continue;
				}
				tapTile(d, mine, tile.row, tile.col);
				dug++;
				for (int f = 0; f < 600 && (d.game().mineData.getCurrentMines() < dug || tile.kind != 2); f++) {
					d.frames(1);
				}
				d.frames(10);
			}
			// the sixth dig, priced 2, takes an item for 2 of the 4 gold
			MineSlot slot = (MineSlot) mine.village.moves.get(0);
			int left = mine.village.moves.size();
			tapTile(d, mine, slot.slotX, slot.slotY);
			for (int f = 0; f < 600 && mine.village.moves.size() == left; f++) {
				d.frames(1);
			}
			d.tapElement(Shown.dialog(d, 200).mainPanel, 4);
			d.frames(10);
			assertEquals(6, d.game().mineData.getCurrentMines());
			assertEquals(slot.entry.mineCount, d.game().giftCounter.getCount(slot.entry.mineId));
			assertEquals(slot.entry.mineCount, d.server.mined("acc", slot.entry.mineId));
			// the seventh, priced 3, is more than the 2 gold left: the game refuses it and sends nothing
			slot = (MineSlot) mine.village.moves.get(0);
			tapTile(d, mine, slot.slotX, slot.slotY);
			for (int f = 0; f < 300 && Shown.message(d) == null; f++) {
				d.frames(1);
			}
			assertEquals(NameResolver.nameOf(22050).value, Shown.message(d));
			d.frames(300);
			assertEquals(left - 1, mine.village.moves.size());
			assertEquals(6, d.game().mineData.getCurrentMines());
			assertEquals(2, d.server.amount("acc", "FBMoney"));
			assertEquals(2, d.game().getGold());
			assertEquals(d.server.mined("acc", slot.entry.mineId), d.game().giftCounter.getCount(slot.entry.mineId));
		} finally {
			d.stop();
		}
	}

	/**
	 * The reset (button 3) asks to confirm the Mine seed's resetMapFBPrice, 20 gold; the confirm
	 * takes it in the game (ActionHandler 7), starts the next board and sends resetMap (7600),
	 * which takes it on the server as well (its reply's amounts would give it back otherwise).
	 */
	@Test
	public void aResetTakesItsGoldOnBothSides() throws Exception {
		GameDriver d = new GameDriver();
		try {
			VillageScreen mine = openMine(d);
			int board = d.game().mineData.getMapIndex();
			d.tapElement(mine.root, 3);
			GameDialog dialog = Shown.dialog(d, 200);
			d.frames(10);
			d.tapElement(dialog.mainPanel, 4);
			for (int i = 0; i < 300 && d.game().mineData.getMapIndex() == board; i++) {
				d.frames(1);
			}
			d.frames(10);
			assertEquals(board + 1, d.game().mineData.getMapIndex());
			assertEquals(80, d.game().getGold());
			assertEquals(80, d.server.amount("acc", "FBMoney"));
		} finally {
			d.stop();
		}
	}

	/**
	 * Drags the board (from a point below the mine's buttons) until the tile lies inside
	 * the screen, clear of those buttons, and taps the tile's centre.
	 */
	private static void tapTile(GameDriver d, VillageScreen mine, int tileX, int tileY) {
		int x = 0, y = 0;
		for (int i = 0; i < 8; i++) {
			Point2 at = mine.cellPosition(tileX, tileY);
			x = mine.shaker.toScreenX(at.x);
			y = mine.shaker.toScreenY(at.y);
			if (x > 60 && x < 420 && y > 90 && y < 290) {
				break;
			}
			d.drag(240 * GameDriver.SCALE, 190 * GameDriver.SCALE, (480 - x) * GameDriver.SCALE, (380 - y) * GameDriver.SCALE);
		}
		d.tap(x * GameDriver.SCALE, y * GameDriver.SCALE);
	}

	/** From the island, the mine building's entry 33 opens #12; waits for its board. */
	private static VillageScreen openMine(GameDriver d) {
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
		// the board takes taps once it has faded in and the scene switch has ended
		for (int i = 0; i < 600 && (!intro.gameView.active || intro.gameView.hasPendingTasks() || d.game().screens.hasPendingTasks()); i++) {
			d.frames(1);
		}
		d.frames(30);
		assertTrue("the board holds mine items", intro.gameView.village.moves.size() > 0);
		return intro.gameView;
	}
}
