package app.fishing.scene;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.AppState;
import app.json.JsonObject;
import app.mathutil.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobLogin;

/**
 * Job 13 (pet radar and catching): on the city map (#5, CityScreen) the radar opens VillageMap
 * (CityScreen's step 3 calls initVillage), which asks for a search (villagecp/catch2 search, 1501);
 * the sweep reveals the wild pets, a tap on one opens its detail popup, whose buttons catch (7, 6
 * with a ball) or abandon (9) it; the reply takes the pet off the radar. The city map needs a GPS
 * fix and the map SDK, so the test makes CityScreen's call; the popup's buttons lie under the
 * screen switcher's own buttons (layout 29, laid over the whole screen by the layout generator), so
 * the test makes the abandon button's call (a caught pet flies to the city map, which is not open).
 */
@RunWith(RobolectricTestRunner.class)
public class RadarTest {
	@Test
	public void sweepAndAbandonAWildPet() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			JobLogin.login(d, "radar-test");
			VillageMap radar = new VillageMap();
			radar.initVillage();
			ScanPoint seen = null;
			for (int i = 0; i < 300 && seen == null; i++) {
				d.frames(1);
				for (int m = 0; radar.markers != null && m < radar.markers.views.size(); m++) {
					ScanPoint point = (ScanPoint) radar.markers.views.get(m);
					if (point.selected) {
						seen = point;
					}
				}
			}
			assertTrue("the sweep reveals a wild pet", seen != null);
			Text id = Text.valueOf(seen.scanData.id);
			d.tap(seen.scanPoint.screenX * GameDriver.SCALE, seen.scanPoint.screenY * GameDriver.SCALE);
			for (int i = 0; i < 40 && radar.selectedMarker == null; i++) {
				d.frames(1);
			}
			assertTrue("the tap opens the pet's popup", radar.selectedMarker == seen);
			d.frames(20);
			// the popup's abandon button (9) sends the abandon (1504) with the radar's handler
			DialogHandler abandoned = new DialogHandler();
			abandoned.map = radar;
			JsonObject params = new JsonObject();
			params.put(new Text("Id"), seen.scanData.id);
			d.game().session.send(AppState.getInstance().baseUrl, new Text("villagecp"), new Text("catch2"), new Text("abandon"),
					1504, params, true, true, true, abandoned);
			for (int i = 0; i < 200 && d.game().catching.state.viewStack.contains(id); i++) {
				d.frames(1);
			}
			assertFalse("the abandoned pet leaves the radar", d.game().catching.state.viewStack.contains(id));
			assertTrue(radar.markers.views.indexOf(seen) < 0);
		} finally {
			d.stop();
		}
	}
}
