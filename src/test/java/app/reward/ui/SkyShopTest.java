package app.reward.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.cyterex.menu.MenuActionHandler;
import app.dragon.data.RewardEntry;
import app.mathutil.HeatList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobLogin;

/**
 * Job 44 (dragon), its main path through the sky world's shop: the dragon menu of the sky world
 * (app/cyterex/menu/MenuActionHandler, entry 1) opens the sky shop #68, which asks for its offer
 * (getShopInfo, 11200; SkyShopResultHandler builds the grid from game.dragonData.items); tapping
 * an offer's cell runs SkyShopPurchaseHandler (buyShop, 11201), whose reply adds the bought items
 * to the player's item counts and moves the entry to the bought ones. The test logs in through
 * the game's own requests (JobLogin: the server list on #13 cannot be filled yet), runs the
 * dragon menu's entry 1 and then the handler the cell's tap calls.
 */
@RunWith(RobolectricTestRunner.class)
public class SkyShopTest {

	@Test
	public void buyingAnOfferAddsItsItems() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			JobLogin.login(d, "skyshop-test");
			MenuActionHandler menu = new MenuActionHandler();
			menu.mode = 1;
			HeatList entry = new HeatList();
			entry.value = 1;
			menu.onComplete(entry);
			assertTrue(d.waitForScene(68, 100));
			SkyShopScreen shop = (SkyShopScreen) d.scene();
			for (int i = 0; i < 300 && shop.popupScreen == null; i++) {
				d.frames(1);
			}
			assertEquals(3, shop.popupScreen.adapter.size());
			d.frames(20);

			RewardEntry offer = (RewardEntry) shop.popupScreen.adapter.get(0);
			int item = Integer.parseInt(offer.key.value);
			int before = d.game().giftCounter.getCount(item);
			SkyShopPurchaseHandler buy = new SkyShopPurchaseHandler();
			buy.configure(shop, 1);
			buy.onComplete(offer);
			for (int i = 0; i < 300 && d.game().dragonData.itemsHad.size() == 0; i++) {
				d.frames(1);
			}
			assertEquals(before + offer.amount, d.game().giftCounter.getCount(item));
			assertEquals(1, d.game().dragonData.itemsHad.size());
			assertEquals(2, d.game().dragonData.items.size());
		} finally {
			d.stop();
		}
	}
}
