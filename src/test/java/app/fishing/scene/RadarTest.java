package app.fishing.scene;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.mathutil.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobLogin;

/**
 * Job 13 (pet radar and catching): on the city map (#5, CityScreen) the radar opens VillageMap
 * (CityScreen's step 3 calls initVillage), which asks for a search (villagecp/catch2 search, 1501);
 * the sweep reveals the wild pets, a tap on one opens its detail popup and the popup's catch button
 * (7) sends the catch (1503); the reply takes the pet off the radar whether the roll caught it or
 * not. The city map needs a GPS fix and the map SDK, so the test makes CityScreen's call.
 */
@RunWith(RobolectricTestRunner.class)
public class RadarTest {
	@Test
	public void sweepAndCatchAWildPet() throws Exception {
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
			d.tapElement(radar.mapLayer, 7);
			for (int i = 0; i < 200 && d.game().catching.state.viewStack.contains(id); i++) {
				d.frames(1);
			}
			assertFalse("the caught pet leaves the radar", d.game().catching.state.viewStack.contains(id));
			assertTrue(radar.markers.views.indexOf(seen) < 0);
		} finally {
			d.stop();
		}
	}
}
