package app.game.behavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.config.AppState;
import app.json.JsonObject;
import app.mathutil.HeatList;
import app.mathutil.Text;
import app.ui.stage.SettlementStep;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 4, home island: upgrading a building. The player opens the island (#4) after the loading
 * scene, taps a habitat (the path controller's tile, the cursor on it) and picks "upgrade" in its
 * popup (ActionHandler mode 9, entry 2), which sends manorcp/layout uplevel (1087) with the
 * island's MessageHandler; once the build time is over the building's unit (BuildTask, state 13)
 * sends uplevelconfirm (1088). The test reaches the island through GameDriver.toHome, selects the
 * habitat as a tap does and chooses the popup entry through its handler; the confirm is sent the
 * way state 13 sends it, not after waiting out the build time.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeIslandTest {

	@Test
	public void upgradingTheHabitatRaisesItsLevel() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			CityScene island = ((GameScene) d.scene()).view;
			// the new role's habitat came with the manor index and stands on the island
			SettlementStep habitat = (SettlementStep) d.game().buildingsCache.cells.get(0);
			assertNotNull(island.findBuildingById(habitat.itemId));
			assertEquals(1, habitat.getMaxLevel());

			// a tap on the habitat puts the cursor on it and opens its popup, whose entry 8 starts
			// the editing (uiMode 12)
			d.tapBuilding(habitat.type.id, 8);
			assertEquals(12, island.uiMode);
			assertEquals(habitat.itemId, island.getBuildingAtTile(island.cursorX, island.cursorY).order.itemId);
			// the editing's "upgrade" (mode 9, entry 2) on the habitat
			d.between(() -> {
				island.controller.tile = island.findBuildingById(habitat.itemId);
				ActionHandler popup = new ActionHandler();
				popup.init(island, 9);
				HeatList entry = new HeatList();
				entry.value = 2;
				popup.onComplete(entry);
				return null;
			});
			for (int i = 0; i < 200 && d.game().session.getPendingCount() > 0; i++) {
				d.frames(1);
			}
			d.frames(2);
			assertTrue(habitat.finishDate > 0);
			send(d, island, "uplevelconfirm", 1088, habitat.itemId);
			assertEquals(2, habitat.getMaxLevel());
			assertEquals(0, habitat.finishDate);
		} finally {
			d.stop();
		}
	}

	private static void send(GameDriver d, CityScene island, String op, int code, int id) {
		MessageHandler handler = new MessageHandler();
		handler.setIsland(island);
		JsonObject params = new JsonObject();
		params.put(new Text("id"), id);
		d.game().session.send(AppState.getInstance().baseUrl, new Text("manorcp"), new Text("layout"), new Text(op), code, params, true, true, true, handler);
		for (int i = 0; i < 200 && d.game().session.getPendingCount() > 0; i++) {
			d.frames(1);
		}
		d.frames(2);
	}
}
