package app.reward.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.cyterex.menu.MenuActionHandler;
import app.model2.MessageLookup;
import app.dragon.data.RewardEntry;
import app.dragon.data.TextLookup;
import app.mathutil.HeatList;
import app.mathutil.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.RoleLogin;
import start.Shown;

/**
 * The rules the sky shop's purchase rests on, checked by SkyShopPurchaseHandler
 * before it sends buyShop: an offer that asks for more active pets than the player has (its extra
 * count) shows 494030, a pet offer with no free pet slot shows 438910; neither is bought (nothing
 * pending, no item counted, the offer list as it was). The offers are written as the shop's reply
 * writes them (RewardEntry.parse: "key:amount,extra", "pet:id").
 */
@RunWith(RobolectricTestRunner.class)
public class SkyShopRulesTest {

	@Test
	public void offersThePlayerCannotTakeAreNotBought() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			RoleLogin.login(d, "skyshop-rules");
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
			d.frames(20);
			int offers = d.game().dragonData.items.size();
			assertEquals(0, d.game().petData.getActivePets().size());

			// an offer for one active pet, with none
			RewardEntry needsAPet = new RewardEntry();
			needsAPet.parse(new Text("7001:1,1"));
			int before = d.game().giftCounter.getCount(7001);
			buy(d, shop, needsAPet);
			assertEquals(TextLookup.getText(494030).value, Shown.message(d));
			assertEquals(before, d.game().giftCounter.getCount(7001));
			d.frames(120);

			// a pet offer with every pet slot taken
			d.game().player.attributes.set(10, 0);
			RewardEntry pet = new RewardEntry();
			pet.parse(new Text("pet:101"));
			buy(d, shop, pet);
			assertEquals(MessageLookup.getMessage(438910).value, Shown.message(d));
			assertEquals(0, d.game().petData.getActivePets().size());

			assertNull(shop.pendingItem);
			assertEquals(0, d.game().dragonData.itemsHad.size());
			assertEquals(offers, d.game().dragonData.items.size());
		} finally {
			d.stop();
		}
	}

	/** The tap on an offer's cell, on the loop thread. */
	private static void buy(GameDriver d, SkyShopScreen shop, RewardEntry offer) {
		d.between(() -> {
			SkyShopPurchaseHandler handler = new SkyShopPurchaseHandler();
			handler.configure(shop, 1);
			handler.onComplete(offer);
			return null;
		});
		d.frames(30);
	}
}
