package app.game.behavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.config.AppState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.ui.stage.SettlementStep;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;

/**
 * Job 4, home island: upgrading a building. The player opens the island (#4) after the loading
 * scene, taps a habitat and picks "upgrade" in its popup (ActionHandler mode 9, entry 2), which
 * sends manorcp/layout uplevel (1087) with the island's MessageHandler; when the build time is
 * over the building's unit (BuildTask, state 13) sends uplevelconfirm (1088). The test reaches the
 * island through GameDriver.toHome and sends these two requests the way those calls do, with the
 * island's own reply handler; the popup's cursor placement is left out.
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

			send(d, island, "uplevel", 1087, habitat.itemId);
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
