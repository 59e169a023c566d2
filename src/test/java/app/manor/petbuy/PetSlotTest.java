package app.manor.petbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.dialog.GameDialog;
import app.scheduler.LoadingScreen;
import app.scheduler.QueueEntry;
import app.scheduler.TaskRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.Shown;

/**
 * Job 5, manor pets: buying a pet slot. In the pet roster (#22, HUD 13 on the home island) the
 * "more slots" cell (kind 2; its tap is TaskRunner mode 1) calls BuyPetsAction.startBuy(1, ...),
 * whose confirm dialog (GameDialog, layout 89) runs BuyPetsCallback: it charges the slot's price,
 * raises the active pet cap (player attribute 10) and sends manorcp/petKnapsack buy (1075). The
 * test reaches the island through GameDriver.toHome, taps HUD 13, makes the call of that cell's
 * tap between two frames (the cell stands on the roster grid's last page; turned to by the page
 * button 22 it still lies at the screen's right edge, so no tap meets it) and taps the dialog's
 * confirm button (4). The price table (buildingLimits.costTable) is loaded by nothing
 * yet, so the slot costs no gold here.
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
			QueueEntry more = (QueueEntry) roster.primaryTask.adapter.get(roster.primaryTask.adapter.size() - 1);
			assertEquals(2, more.kind);
			int slots = d.game().player.attributes.get(10);
			int cells = roster.primaryTask.adapter.size();
			d.between(() -> {
				TaskRunner tap = new TaskRunner();
				tap.configure(roster, 1);
				tap.onComplete(more);
				return null;
			});
			GameDialog dialog = Shown.dialog(d, 60);
			assertNotNull(dialog);
			// the dialog takes its place on the screen when it is first drawn
			d.frames(10);
			d.tapElement(dialog.mainPanel, 4);
			d.frames(20);
			// the dialog is gone and the cap is one higher
			assertEquals(-1, d.game().rootScreen.children.indexOf(dialog));
			assertEquals(slots + 1, d.game().player.attributes.get(10));
			// and the roster shows one more empty cell
			assertEquals(cells + 1, roster.primaryTask.adapter.size());
		} finally {
			d.stop();
		}
	}
}
