package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.config.AppState;
import app.config.NameResolver;
import app.json.JsonObject;
import app.mathutil.Text;
import app.trade.TradeState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobLogin;
import start.Shown;

/**
 * Part X2, the rule the trade run (job 38) rests on, checked by the trade scene's buttons
 * (TaskAction) before they send: a new merchant (mode 1, priced fbPrice plus fbPriceSpan for each
 * one called before) or the best merchant (mode 2, fbPriceHighNpc) the player cannot pay for in
 * gold shows 22050 and changes nothing: the merchant and the count of merchants called stay. The
 * scene is opened as its building's popup opens it (LoadPageTask: new VillageScene().initialize),
 * once the player's trade and its prices (getmytrade, 5500) are in: the scene lays out their
 * merchants at once (opened before any 5500 reply, it stops at VillageScene.initialize's
 * npcList.get(0), as the popup's first opening would).
 */
@RunWith(RobolectricTestRunner.class)
public class TradeRulesTest {
	@Test
	public void merchantsThePlayerCannotPayForAreNotCalled() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			JobLogin.login(d, "trade-rules");
			// the scene lays out the merchants of the player's trade, which the game has asked for
			// (getmytrade) before the building's popup is opened
			TradeState trade = d.game().trade;
			d.game().session.send(AppState.getInstance().baseUrl, new Text("villagecp"), new Text("trade"), new Text("getmytrade"), 5500, new JsonObject(), false, true, true, null);
			for (int i = 0; i < 300 && !trade.loaded; i++) {
				d.frames(1);
			}
			assertTrue(trade.loaded);
			VillageScene scene = d.between(() -> {
				VillageScene popup = new VillageScene();
				popup.initialize(null);
				return popup;
			});
			d.frames(30);
			int called = trade.refreshNpcTimes;
			int npc = trade.npcBaseId;
			int price = trade.fbPrice + called * trade.fbPriceSpan;
			assertTrue(price > 0 && trade.fbPriceHighNpc > 0);

			d.game().player.attributes.set(0, price - 1);
			press(d, scene, 1);
			assertEquals(NameResolver.nameOf(22050).value, Shown.message(d));
			assertEquals(called, trade.refreshNpcTimes);
			assertEquals(price - 1, d.game().getGold());
			d.frames(120);

			d.game().player.attributes.set(0, trade.fbPriceHighNpc - 1);
			press(d, scene, 2);
			assertEquals(NameResolver.nameOf(22050).value, Shown.message(d));
			d.frames(60);
			assertEquals(called, trade.refreshNpcTimes);
			assertEquals(npc, trade.npcBaseId);
			assertEquals(trade.fbPriceHighNpc - 1, d.game().getGold());
		} finally {
			d.stop();
		}
	}

	/** The confirm of one of the scene's merchant buttons, on the loop thread. */
	private static void press(GameDriver d, VillageScene scene, int mode) {
		d.between(() -> {
			TaskAction action = new TaskAction();
			action.setup(scene, mode);
			action.onComplete(null);
			return null;
		});
		d.frames(30);
	}
}
