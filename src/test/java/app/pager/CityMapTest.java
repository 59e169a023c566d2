package app.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.api.UserApi;
import app.config.AppState;
import app.scene.state.CityScreen;
import app.scene.state.MapSceneState;
import app.ui.Group;
import app.model3.PlayerInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobLogin;

/**
 * Job 6 (city map): the player opens the city map (#5) on the home island: a tap on the city hall
 * (building 3001) opens its menu, whose entry 15 opens #5 (ActionHandler mode 9). Without the map
 * SDK's GPS mode the map asks for the players near its fixed centre (UserApi.fetchNearbyUsers,
 * nearestNoMap 560), and the city screen puts a marker on the map for each player of the reply,
 * nearest first. Two other roles tell the server their sex and place first, through the requests
 * the game sends for that (updateBaseInfo 575 and 569); the test logs each role in through the
 * game's own requests (JobLogin: the server list on #13 stays empty), and a third goes to its
 * island (toHome) and taps its way to #5. The game server's url is what the server
 * choice leaves in AppState.localeTag. The map's button 13 then opens the list of these players
 * with its sex/level filter (PageScreen), a row each.
 */
@RunWith(RobolectricTestRunner.class)
public class CityMapTest {

	static int role(GameDriver d, String account, int sex, int lat, int lng) {
		d.game().player.userId = 0;
		JobLogin.login(d, account);
		AppState.getInstance().localeTag = d.game().session.actionUrl;
		UserApi.updateSex(sex);
		d.game().player.location.latitude = lat;
		d.game().player.location.longitude = lng;
		UserApi.updateLocation();
		for (int i = 0; i < 200 && d.game().session.getPendingCount() > 0; i++) {
			d.frames(1);
		}
		return d.game().player.userId;
	}

	@Test
	public void theMapMarksTheNearbyPlayersNearestFirst() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			// off the GPS mode the map centres on its fixed spot (CityScreen state 0: 2545000,
			// 12333000) and asks for the players near it
			int far = role(d, "city-far", 1, 2546000, 12334000);
			int near = role(d, "city-near", 2, 2545010, 12333010);
			d.game().player.userId = 0;
			d.toHome();
			d.tapBuilding(3001, 15);
			CityScreen city = null;
			for (int i = 0; i < 300 && (city == null || city.children.size() < 2 || !d.scene().active); i++) {
				d.frames(1);
				city = (CityScreen) Group.findChildAt(d.scene(), d.game().overlayId, false);
			}
			assertEquals(5, d.scene().index);
			assertEquals(2, city.children.size());
			assertEquals(near, ((MapSceneState) city.children.get(0)).arrow.userId);
			assertEquals(2, ((MapSceneState) city.children.get(0)).arrow.sex);
			assertEquals(far, ((MapSceneState) city.children.get(1)).arrow.userId);
			// the player-list button (13) opens the list of these players with its filter
			d.frames(30);
			d.tapElement(((app.scene.state.CityScreen) city).cityLayer, 13);
			d.frames(30);
			PageScreen pages = null;
			for (int i = 0; i < d.game().rootScreen.children.size(); i++) {
				if (d.game().rootScreen.children.get(i) instanceof PageScreen) {
					pages = (PageScreen) d.game().rootScreen.children.get(i);
				}
			}
			assertNotNull("the player list did not open", pages);
			// one row a player, as the filter (all) keeps them
			assertEquals(2, pages.pager.children.size());
			assertEquals(near + far, ((PlayerInfo) pages.pager.adapter.get(0)).userId + ((PlayerInfo) pages.pager.adapter.get(1)).userId);
		} finally {
			d.stop();
		}
	}
}
