package app.manor.petbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.dialog.GameDialog;
import app.dialog.GridView;
import app.scheduler.LoadingScreen;
import app.scheduler.QueueEntry;
import app.ui.Widget;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.Shown;

/**
 * Manor pets: buying a pet slot. In the pet roster (#22, HUD 13 on the home island) the
 * last cell of the grid is the "more slots" cell (kind 2); its tap (TaskRunner mode 1) opens
 * BuyPetsAction's confirm dialog (GameDialog, layout 89), whose confirm (4) runs BuyPetsCallback:
 * it charges the slot's price, raises the active pet cap (player attribute 10) and sends
 * manorcp/petKnapsack buy (1075), which raises the stand-in's cap. The test turns the grid's page
 * with its button (22), taps the cell and confirms. The price table (buildingLimits.costTable) is
 * loaded by nothing yet, so the slot costs no gold: the game and the stand-in keep their gold.
 */
@RunWith(RobolectricTestRunner.class)
public class PetSlotTest {

	@Test
	public void confirmingThePurchaseAddsAPetSlot() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			d.tapHud(13);
			assertTrue(d.waitForScene(22, 100));
			d.frames(30);
			LoadingScreen roster = (LoadingScreen) d.scene();
			GridView grid = roster.primaryTask;
			int slots = d.game().player.attributes.get(10);
			int gold = d.game().getGold();
			int cells = grid.adapter.size();
			assertEquals(2, ((QueueEntry) grid.adapter.get(cells - 1)).kind);
			Widget more = (Widget) grid.children.get(cells - 1);
			// the cell lies on the grid's last page: its button turns to it, and the grid slides over
			while (grid.pageIndex < grid.pageCount - 1) {
				d.tapElement(roster.secondaryContext, 22);
			}
			for (int i = 0; i < 1500 && (more.left < 0 || more.left + more.screenX > grid.screenX); i++) {
				d.frames(1);
			}
			d.tapCell(more);
			GameDialog dialog = Shown.dialog(d, 60);
			assertNotNull(dialog);
			// the dialog takes its place on the screen when it is first drawn
			d.frames(10);
			d.tapElement(dialog.mainPanel, 4);
			d.frames(20);
			assertEquals(-1, d.game().rootScreen.children.indexOf(dialog));
			// one slot more in the game, in the stand-in and in the roster (one more empty cell)
			assertEquals(slots + 1, d.game().player.attributes.get(10));
			assertEquals(slots + 1, d.server.amount("acc", "populationNumMax"));
			assertEquals(cells + 1, grid.adapter.size());
			assertEquals(gold, d.game().getGold());
			assertEquals(gold, d.server.amount("acc", "FBMoney"));
		} finally {
			d.stop();
		}
	}
}
