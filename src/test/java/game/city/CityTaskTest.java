package game.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.dialog.TileCell;
import app.tasks.RewardSlot;
import app.ui.Widget;
import game.action.VillageScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.FirstGuideSteps;

/**
 * Exchanging gold for coins: the daily targets (function menu 5, game/action/VillageScreen)
 * list the day's targets of the stand-in's seed table; the gold exchange's row (slot 4,
 * game/action/ActionHandler mode 1) opens CityTask (layout 71), whose exchange button (8) takes
 * the exchange's gold price (VipPanel.getRewardCap) for coins (VipPanel.computeVipValue), counts
 * the day's use (attribute 14) and reports it (goldTrade, 6500; the client reads no reply). The activities "dailytarget" (the
 * game creates the day's targets once it is open) and "goldtrade" (the row opens the exchange only
 * then) are unlocked by the "enable" of the guide's steps 60201 and 60202, which the new role's
 * first steps finished by taps reach (FirstGuideSteps).
 */
@RunWith(RobolectricTestRunner.class)
public class CityTaskTest {

	@Test
	public void theGoldTargetsRowOpensTheExchangeWhichTradesGoldForCoins() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			FirstGuideSteps.firstSteps(d);
			d.frames(30);
			d.tapMenu(5);
			VillageScreen screen = (VillageScreen) waitFor(d, VillageScreen.class);
			d.frames(10);
			TileCell row = null;
			for (int i = 0; i < screen.overlay.children.size(); i++) {
				TileCell cell = (TileCell) screen.overlay.children.get(i);
				if (((RewardSlot) cell.getItem()).slotIndex == 4) {
					row = cell;
				}
			}
			assertNotNull(row);
			int x = Widget.originX(screen.overlay) + screen.overlay.screenX / 2;
			int bottom = Widget.originY(screen.overlay) + screen.overlay.screenY;
			for (int i = 0; i < 5 && Widget.originY(row) + row.screenY > bottom; i++) {
				d.drag(x * GameDriver.SCALE, (bottom - 4) * GameDriver.SCALE, x * GameDriver.SCALE, (Widget.originY(screen.overlay) + 4) * GameDriver.SCALE);
				d.frames(60);
			}
			d.tapCell(row);
			CityTask exchange = (CityTask) waitFor(d, CityTask.class);
			int gold = d.game().getGold();
			int coins = d.game().player.attributes.get(3);
			int price = m.cf.vip.VipPanel.getRewardCap();
			int income = d.game().vip.computeVipValue();
			d.frames(10);
			d.tapElement(exchange.panel, 8);
			d.frames(10);
			assertEquals(1, d.game().player.attributes.get(14));
			assertEquals(gold - price, d.game().getGold());
			for (int i = 0; i < 200 && d.game().session.getPendingCount() > 0; i++) {
				d.frames(1);
			}
			assertEquals(gold - price, d.server.amount("acc", "FBMoney"));
			assertEquals(coins + income, d.game().player.attributes.get(3));
		} finally {
			d.stop();
		}
	}

	static Object waitFor(GameDriver d, Class<?> type) {
		Widget found = null;
		for (int i = 0; i < 100 && (found == null || found.hasPendingTasks()); i++) {
			d.frames(1);
			for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
				if (type.isInstance(d.game().rootScreen.children.get(c))) {
					found = (Widget) d.game().rootScreen.children.get(c);
				}
			}
		}
		assertNotNull(found);
		return found;
	}
}
