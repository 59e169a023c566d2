package app.shop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.ui.Widget;
import app.ui.stage.SettlementStep;
import app.view.scene.ManorScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * The mall (app/shop/ui/MallScreen): a purchase paid in the game's own gold. On the home
 * island (#4) a tap on the habitat opens its popup, whose entry 13 opens the manor scene #27; its
 * button 34 opens the mall when the habitat has no further level to buy (SettlementStep.findState
 * -1). The mall's button 24 buys when the price (exCost) fits the player's gold: it sends
 * villagecp/building maturing (1114, ManorRequests.collectMaturing), whose reply reaches
 * PurchaseResultHandler, which shows the reply's count (BJTimes) as a message. A price above the
 * gold (the role granted 9 gold, the price 10) asks first and sends nothing: the gold stays.
 */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

	@Test
	public void aPurchaseInGoldShowsItsResult() throws Exception {
		GameDriver d = new GameDriver();
		try {
			MallScreen mall = openMall(d);
			java.util.List<String> asked = d.textsAsked();
			int gold = d.game().getGold();
			d.tapElement(mall.view, 24);
			MatchScreen result = (MatchScreen) await(d, MatchScreen.class);
			assertNotNull(result);
			// the reply's user carries the gold left after the price (exCost)
			assertEquals(gold - mall.panel.exCost, d.game().getGold());
			assertTrue(mall.panel.exCost > 0);
			// the reply's BJTimes 1 (the stand-in never doubles) shows the limit message (69231),
			// not the count of the items (69240, 69241)
			assertTrue(asked.toString(), asked.contains("69231"));
			assertTrue(asked.toString(), !asked.contains("69240"));
		} finally {
			d.stop();
		}
	}

	@Test
	public void aPriceAboveTheGoldAsksFirst() throws Exception {
		GameDriver d = new GameDriver();
		try {
			// the role holds one gold less than the purchase's price (exCost)
			d.server.grant("acc", "FBMoney", 9);
			MallScreen mall = openMall(d);
			assertEquals(10, mall.panel.exCost);
			assertEquals(9, d.game().getGold());
			d.tapElement(mall.view, 24);
			assertNotNull(await(d, GameDialog.class));
			d.frames(20);
			assertNull(find(d, MatchScreen.class));
			assertEquals(0, d.game().session.getPendingCount());
			assertEquals(9, d.game().getGold());
			assertEquals(9, d.server.amount("acc", "FBMoney"));
		} finally {
			d.stop();
		}
	}

	private static MallScreen openMall(GameDriver d) {
		d.frames(30);
		d.toHome();
		SettlementStep habitat = (SettlementStep) d.game().buildingsCache.cells.get(0);
		d.tapBuilding(habitat.type.id, 13);
		assertTrue(d.waitForScene(27, 100));
		ManorScene manor = (ManorScene) d.scene();
		for (int i = 0; i < 100 && !(manor.started && manor.active); i++) {
			d.frames(1);
		}
		assertEquals(-1, habitat.findState());
		d.tapElement(manor.stage, 34);
		MallScreen mall = (MallScreen) await(d, MallScreen.class);
		assertNotNull(mall);
		assertEquals(habitat, mall.panel);
		// the mall takes taps once its fade-in has ended
		d.frames(20);
		return mall;
	}

	private static Widget await(GameDriver d, Class<?> type) {
		Widget found = null;
		for (int i = 0; i < 200 && (found == null || found.hasPendingTasks()); i++) {
			d.frames(1);
			found = find(d, type);
		}
		return found;
	}

	private static Widget find(GameDriver d, Class<?> type) {
		for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
			Object child = d.game().rootScreen.children.get(c);
			if (type.isInstance(child)) {
				return (Widget) child;
			}
		}
		return null;
	}
}
