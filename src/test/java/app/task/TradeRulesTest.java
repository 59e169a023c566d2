package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.game.behavior.ActionHandler;
import app.game.behavior.CityScene;
import app.game.behavior.GameScene;
import app.config.NameResolver;
import app.mathutil.HeatList;
import app.trade.TradeState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.Shown;

/**
 * Part X2, the rule the trade run (job 38) rests on, checked by the trade scene's buttons
 * (TaskAction) before they send: a new merchant (mode 1, priced fbPrice plus fbPriceSpan for each
 * one called before) or the best merchant (mode 2, fbPriceHighNpc) the player cannot pay for in
 * gold shows 22050 and changes nothing: the merchant and the count of merchants called stay. The
 * scene is opened from the trade building's popup on the home island (ActionHandler mode 9, entry
 * 21), which asks for the player's trade and its prices (getmytrade, 5500) and opens it on the
 * reply.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeRulesTest {
	@Test
	public void merchantsThePlayerCannotPayForAreNotCalled() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			CityScene island = ((GameScene) d.scene()).view;
			TradeState trade = d.game().trade;
			// the trade building's popup entry (21) asks for the trade and opens the scene on the reply
			d.between(() -> {
				ActionHandler popup = new ActionHandler();
				popup.init(island, 9);
				HeatList entry = new HeatList();
				entry.value = 21;
				popup.onComplete(entry);
				return null;
			});
			VillageScene scene = null;
			for (int i = 0; i < 300 && scene == null; i++) {
				d.frames(1);
				scene = d.between(() -> {
					for (int k = d.game().rootScreen.children.size() - 1; k >= 0; k--) {
						if (d.game().rootScreen.children.get(k) instanceof VillageScene) {
							return (VillageScene) d.game().rootScreen.children.get(k);
						}
					}
					return null;
				});
			}
			assertNotNull(scene);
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
