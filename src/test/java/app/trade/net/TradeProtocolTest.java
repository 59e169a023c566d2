package app.trade.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.config.AppState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.task.VillageScene;
import app.task.VillageScene2;
import app.trade.TradeNpcConfig;
import app.trade.TradeState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.Shown;

/**
 * Trade runs: a tap on the trade building (3008) on the home island opens its popup,
 * whose entry 21 (ActionHandler mode 9) asks for the player's trade (getmytrade, 5500) and opens
 * the trade scene (app/task/VillageScene) once TradeProtocol has put the reply's settings and run into the trade state; the
 * scene lays out the five merchants of that reply and, with no run out (isAward 1), comes to its
 * idle state. This is the first opening of the session: nothing asked for the trade before it.
 * Its start button (34) then sends a run out (sendtrade) with the player's friend (fuids, from
 * the friend store), and the trade building on the island plays the run's effect (ActionHandler
 * mode 16, which finds the building by its type 3008). The scene, opened again, lists the friend
 * of the run (tradeuIds, uids alone: VillageScene2 parses each), brings the run in by its
 * speed-up (32, confirmed in its dialog), and the claim (33) pays the award it shows
 * (TradeState.getMoneyIncome, one trade for the player and one for the friend) on the server and
 * in the game.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeProtocolTest {

	@Test
	public void theBuildingPopupOpensTheTradeSceneWithTheMerchantsOfTheReply() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			// a friend of the player ("acc"), who goes out on the run with it
			int friend = app.friend.FriendTest.befriend(d, "trade-friend");
			TradeState trade = d.game().trade;
			assertEquals(0, trade.npcList.size());
			// the trade building's popup and its trade entry
			d.tapBuilding(3008, 21);
			VillageScene scene = null;
			for (int i = 0; i < 300 && (scene == null || scene.width != 0); i++) {
				d.frames(1);
				scene = openScene(d);
			}
			assertNotNull(scene);
			// idle: no run is out, the merchants 161..165 of the reply stand in the five slots
			assertEquals(0, scene.width);
			assertEquals(1, trade.state);
			assertEquals(5, trade.npcList.size());
			assertEquals(161, ((TradeNpcConfig) trade.npcList.get(0)).id);
			assertEquals(165, ((TradeNpcConfig) trade.npcList.get(4)).id);
			assertTrue(scene.startButton.visible);
			// the start button (34) sends a run out: the island's trade building plays its effect
			app.game.behavior.CityScene island = ((app.game.behavior.GameScene) d.scene()).view;
			d.tapElement(scene.layout, 34);
			d.frames(30);
			assertEquals(0, trade.state);
			assertTrue(trade.endDate > d.game().clock.now());
			assertTrue(island.activeTasks.get(island.activeTasks.size() - 1) instanceof app.game.behavior.effect.EffectTask);
			d.tapBuilding(3008, 21);
			for (int i = 0; i < 300 && ((scene = openScene(d)) == null || scene.width != 1); i++) {
				d.frames(1);
			}
			assertEquals(1, scene.width);
			// the run's friend, by uid alone: the game's list and its row (the friend's name), and the stand-in's run
			d.frames(5);
			assertEquals(1, trade.tradeIds.size());
			assertEquals(String.valueOf(friend), ((Text) trade.tradeIds.get(0)).value);
			assertEquals(AppState.getInstance().itemStore.getRecord(friend).userName.value, ((VillageScene2) scene.itemList.children.get(0)).infoView.image.value);
			JsonObject ask = new JsonObject();
			ask.put(new Text("op"), new Text("getmytrade"));
			assertEquals(String.valueOf(friend), d.ask(AppState.getInstance().auth, "villagecp", "trade", ask).getObject(new Text("myTrade")).getText(new Text("tradeuIds")).value);
			d.tapElement(scene.layout, 32);
			d.tapElement(Shown.dialog(d, 60).mainPanel, 4);
			for (int i = 0; i < 300 && scene.width != 2; i++) {
				d.frames(1);
			}
			int award = trade.getMoneyIncome();
			// the player and the friend: two trades
			assertEquals(2000, award);
			d.tapElement(scene.layout, 33);
			d.frames(30);
			assertEquals(1, trade.state);
			assertEquals(5000 + award, d.server.amount("acc", "money"));
			assertEquals(5000 + award, d.game().player.getMoney());
		} finally {
			d.stop();
		}
	}

	/** The trade scene over the island, or null. */
	public static VillageScene openScene(GameDriver d) {
		return d.between(() -> {
			for (int i = d.game().rootScreen.children.size() - 1; i >= 0; i--) {
				Object child = d.game().rootScreen.children.get(i);
				if (child instanceof VillageScene) {
					return (VillageScene) child;
				}
			}
			return null;
		});
	}
}
