package game.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.mathutil.ObjectList;
import app.mathutil.Point2;
import m.bd.mine.MapCell;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobLogin;

/**
 * Job 36 (mining): building menu 33 on the home island opens the mine (#12 MineIntroScreen), whose
 * board (VillageScreen, Board) is laid out from the mine settings of the seed tables; a tap on a
 * closed tile digs it (villagecp/mine mine, 7601) and MineEventHandler counts the dig. The home
 * island is not reached yet, so the test opens #12 through the switcher as building menu 33 does,
 * then taps a tile.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
	@Test
	public void digATile() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			JobLogin.login(d, "mine-test");
			d.game().screens.setScene(12, 1, false);
			assertTrue(d.waitForScene(12, 100));
			MineIntroScreen intro = (MineIntroScreen) d.scene();
			for (int i = 0; i < 100 && intro.gameView == null; i++) {
				d.frames(1);
				if (i % 10 == 0) {
					StringBuilder sb = new StringBuilder("DBG " + i + " tasks=" + (d.game().screens.tasks == null ? -1 : d.game().screens.tasks.size()) + " ready=" + intro.ready + " auto=" + intro.autoUpdate + " active=" + intro.active + ":");
					for (int c = 0; c < d.game().screens.children.size(); c++) {
						Object ch = d.game().screens.children.get(c);
						sb.append(' ').append(ch.getClass().getSimpleName());
					}
					System.out.println(sb);
				}
			}
			d.frames(30);
			VillageScreen mine = intro.gameView;
			assertTrue("the board holds mine items", mine.village.moves.size() > 0);
			// a closed tile (kind 0 or 1) near the middle of the board
			MapCell tile = null;
			int middle = mine.village.size / 2;
			for (int r = 0; r < mine.village.size && tile == null; r++) {
				ObjectList line = (ObjectList) mine.village.cells.get((middle + r) % mine.village.size);
				for (int c = 0; c < mine.village.size && tile == null; c++) {
					MapCell cell = (MapCell) line.get((middle + c) % mine.village.size);
					if (cell.kind == 0 || cell.kind == 1) {
						tile = cell;
					}
				}
			}
			Point2 at = mine.cellPosition(tile.row, tile.col);
			d.tap(mine.shaker.toScreenX(at.x) * GameDriver.SCALE, mine.shaker.toScreenY(at.y) * GameDriver.SCALE);
			for (int i = 0; i < 200 && d.game().mineData.getCurrentMines() == 0; i++) {
				d.frames(1);
			}
			assertEquals(1, d.game().mineData.getCurrentMines());
		} finally {
			d.stop();
		}
	}
}
