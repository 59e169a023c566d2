package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.config.NameResolver;
import app.dialog.GameDialog;
import app.trade.TradeState;
import app.trade.net.TradeProtocolTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.Shown;

/**
 * The rule the trade run rests on, checked by the trade scene's buttons
 * (TaskAction, the confirm of the dialogs its buttons 35 and 36 open) before they send: a new
 * merchant (mode 1, priced fbPrice plus fbPriceSpan for each one called before) or the best
 * merchant (mode 2, fbPriceHighNpc) the player cannot pay for in gold shows 22050 and changes
 * nothing: the merchant and the count of merchants called stay. The scene is opened from the trade
 * building's popup on the home island (entry 21), which asks for the player's trade and its prices
 * (getmytrade, 5500) and opens it on the reply. The role holds 1 gold at VIP level 1.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeRulesTest {
	@Test
	public void merchantsThePlayerCannotPayForAreNotCalled() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.server.grant("acc", "FBMoney", 1);
			// the best merchant's button shows from VIP level 1 (buyNPCTrade)
			d.server.grant("acc", "vipLevel", 1);
			d.toHome();
			TradeState trade = d.game().trade;
			// the trade building's popup entry (21) asks for the trade and opens the scene on the reply
			d.tapBuilding(3008, 21);
			VillageScene scene = null;
			for (int i = 0; i < 300 && (scene == null || scene.width != 0); i++) {
				d.frames(1);
				scene = TradeProtocolTest.openScene(d);
			}
			d.frames(30);
			int called = trade.refreshNpcTimes;
			int npc = trade.npcBaseId;
			int price = trade.fbPrice + called * trade.fbPriceSpan;
			assertEquals(1, d.game().getGold());
			assertTrue(price > 1 && trade.fbPriceHighNpc > 1);

			// a new merchant (35), then the best one (36), each confirmed in its dialog
			confirm(d, scene, 35);
			assertEquals(NameResolver.nameOf(22050).value, Shown.message(d));
			assertEquals(called, trade.refreshNpcTimes);
			d.frames(120);
			confirm(d, scene, 36);
			assertEquals(NameResolver.nameOf(22050).value, Shown.message(d));
			d.frames(60);
			assertEquals(called, trade.refreshNpcTimes);
			assertEquals(npc, trade.npcBaseId);
			assertEquals(1, d.game().getGold());
		} finally {
			d.stop();
		}
	}

	/** Taps the scene's button and the confirm (4) of the dialog it opens. */
	private static void confirm(GameDriver d, VillageScene scene, int button) {
		d.tapElement(scene.layout, button);
		GameDialog ask = null;
		for (int i = 0; i < 60 && (ask == null || ask.hasPendingTasks()); i++) {
			d.frames(1);
			Object top = d.game().rootScreen.children.get(d.game().rootScreen.children.size() - 1);
			ask = top instanceof GameDialog ? (GameDialog) top : null;
		}
		d.tapElement(ask.mainPanel, 4);
		d.frames(30);
	}
}
