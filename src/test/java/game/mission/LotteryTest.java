package game.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.dialog.TileCell;
import app.tasks.RewardSlot;
import app.ui.Widget;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.FirstGuideSteps;

/**
 * The daily lottery (TaskScene): the function menu's entry 0 cannot be reported by its
 * layout (renderFrame answers 0 for no press), so the player opens it from the daily targets
 * (entry 5): the lottery's target row (slot 0, game/action/ActionHandler mode 1) opens it while
 * draws are left (the DailyTarget seed table lists it first). The lottery shows nine
 * cards (the prizes of the seed table Dice) and the draws left (the VIP level's DayLTimes less the
 * role's usedDayLTimes); draw-all (6), open where the VIP level's autoDayL is set, asks for every
 * draw left (daylottery lottery, 4000); the reply's prize turns a card, and closing (1) takes the
 * role's new count of draws.
 * The daily targets open once the activity "dailytarget" is unlocked, which the guide's step 60201
 * does with its "enable" when the new role's first steps are finished by taps (FirstGuideSteps).
 */
@RunWith(RobolectricTestRunner.class)
public class LotteryTest {

	@Test
	public void drawAllTurnsACardAndUsesTheDraws() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			FirstGuideSteps.firstSteps(d);
			d.frames(30);
			d.tapMenu(5);
			game.action.VillageScreen targets = null;
			for (int i = 0; i < 300 && (targets == null || targets.hasPendingTasks()); i++) {
				d.frames(1);
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					if (d.game().rootScreen.children.get(c) instanceof game.action.VillageScreen) {
						targets = (game.action.VillageScreen) d.game().rootScreen.children.get(c);
					}
				}
			}
			assertNotNull("menu 5 opens the daily targets", targets);
			d.frames(10);
			TileCell row = null;
			for (int i = 0; i < targets.overlay.children.size(); i++) {
				TileCell cell = (TileCell) targets.overlay.children.get(i);
				if (((RewardSlot) cell.getItem()).slotIndex == 0) {
					row = cell;
				}
			}
			assertNotNull(row);
			d.tap((Widget.originX(row) + row.screenX / 2) * GameDriver.SCALE, (Widget.originY(row) + row.screenY / 2) * GameDriver.SCALE);
			TaskScene lottery = null;
			for (int i = 0; i < 300 && (lottery == null || !lottery.active || lottery.queue.size() < 9); i++) {
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					if (d.game().rootScreen.children.get(c) instanceof TaskScene) {
						lottery = (TaskScene) d.game().rootScreen.children.get(c);
					}
				}
				d.frames(1);
			}
			assertNotNull("the lottery's target opens the lottery", lottery);
			assertEquals(9, lottery.queue.size());
			assertEquals(1, lottery.remaining);
			d.frames(10);
			d.tapElement(lottery.layout, 6);
			for (int i = 0; i < 300 && (lottery.currentItem == null || !lottery.currentItem.ready); i++) {
				d.frames(1);
			}
			assertTrue("the drawn card turns", lottery.currentItem.ready);
			assertEquals(0, lottery.remaining);
			assertEquals(0, d.game().lottery.drawnItems.size());
			d.frames(30);
			d.tapElement(lottery.layout, 1);
			d.frames(10);
			assertEquals("closing takes the draws used", 1, d.game().player.attributes.get(16));
			// the prize the client added when its card turned (coins, diamonds or gold) is kept by the server too
			assertEquals(d.server.amount("acc", "money") + d.server.amount("acc", "goodsNum") + d.server.amount("acc", "FBMoney"),
					d.game().player.getMoney() + d.game().player.attributes.get(2) + d.game().getGold());
		} finally {
			d.stop();
		}
	}
}
