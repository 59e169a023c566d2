package app.reward.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.cyterex.menu.SkyWorldTest;
import app.dialog.GameDialog;
import app.dragon.data.RewardEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.Shown;

/**
 * Dragon, its main path through the sky world's shop. The sky world #67 (SkyScene) is
 * opened by the island's sky door (app/battle/effect/PulseEffect), which nothing on the island
 * makes yet, so the test opens #67 through the game's switcher from the home island. There the
 * player taps the shop (item 1), whose card (SkyDetailScreen) hands its button (2) to the dragon
 * menu (app/cyterex/menu/MenuActionHandler, entry 1), which opens the sky shop #68; the shop asks
 * for its offer (getShopInfo, 11200; SkyShopResultHandler builds the grid from
 * game.dragonData.items); tapping an offer's button runs SkyShopPurchaseHandler (buyShop, 11201),
 * whose reply adds the bought items to the player's item counts and moves the entry to the
 * bought ones. A cell (RewardPanel) buys when its own layout reports its button (6) on the release
 * of a press the grid took (GridView.swiping: a press inside the grid). The shop's refresh (its
 * layout's element 18) asks to confirm the price the client's tables give (ShopRefreshFB, and
 * ShopRefreshAddFB a refresh made before); the confirm sends refreshShop (11202), the server takes
 * that gold and its reply offers the entries anew.
 */
@RunWith(RobolectricTestRunner.class)
public class SkyShopTest {

	@Test
	public void buyingAnOfferAddsItsItems() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			// the shop, item 1
			SkyWorldTest.choose(d, 1);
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
			RewardPanel cell = (RewardPanel) shop.popupScreen.children.get(0);
			// the cell buys on its button (layout 173, element 6), not on its middle
			d.tapElement(cell.view, 6);
			for (int i = 0; i < 300 && d.game().dragonData.itemsHad.size() == 0; i++) {
				d.frames(1);
			}
			assertEquals(before + offer.amount, d.game().giftCounter.getCount(item));
			assertEquals(1, d.game().dragonData.itemsHad.size());
			assertEquals(2, d.game().dragonData.items.size());

			// the refresh, charged on the server at the client's price
			d.frames(60);
			int gold = d.server.amount("acc", "FBMoney");
			int price = d.game().dragonData.shopRefreshAddFb * d.game().dragonData.refreshTimes + d.game().dragonData.shopRefreshFb;
			assertTrue(price > 0);
			d.tapElement(shop.skyPanel, 18);
			GameDialog confirm = Shown.dialog(d, 60);
			d.frames(10);
			d.tapElement(confirm.mainPanel, 4);
			for (int i = 0; i < 300 && d.game().dragonData.refreshTimes == 0; i++) {
				d.frames(1);
			}
			d.frames(10);
			assertEquals(gold - price, d.server.amount("acc", "FBMoney"));
			assertEquals(gold - price, d.game().getGold());
			assertEquals(1, d.game().dragonData.refreshTimes);
			assertEquals(3, d.game().dragonData.items.size());
			assertEquals(0, d.game().dragonData.itemsHad.size());
			assertEquals(3, shop.popupScreen.adapter.size());
		} finally {
			d.stop();
		}
	}
}
