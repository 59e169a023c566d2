package app.scene.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import m.cf.scene.BattleScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Recharge and VIP rewards: item 33 of the HUD's function menu (MessageHandler mode 2),
 * tapped on the home island, opens the recharge screen #56 (no purchase is pending, so not the channel's pay screen). Nothing
 * is bought: the billing stand-in offers no products. A tap on VIP (26) opens the VIP rewards,
 * one page a VIP level of the seed (VipLevel), on the page of the player's level.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	@Test
	public void rechargeOpensAndShowsTheVipRewards() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.toHome();
			d.tapMenu(33);
			assertTrue("menu 33 opens #56", d.waitForScene(56, 300));
			ResultScene recharge = (ResultScene) d.scene();
			for (int i = 0; i < 300 && !(recharge.page != null && recharge.active); i++) {
				d.frames(1);
			}
			assertEquals(0, d.game().catalog.products.size());
			d.tapElement(recharge.page, 26);
			BattleScene vip = null;
			for (int i = 0; i < 100 && vip == null; i++) {
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					if (d.game().rootScreen.children.get(c) instanceof BattleScene) {
						vip = (BattleScene) d.game().rootScreen.children.get(c);
					}
				}
				d.frames(1);
			}
			assertNotNull("VIP (26) opens the VIP rewards", vip);
			assertEquals(d.game().vip.vipItems.size() - 1, vip.dataSet.adapter.size());
			assertEquals(0, vip.dataSet.pageIndex);
		} finally {
			d.stop();
		}
	}
}
