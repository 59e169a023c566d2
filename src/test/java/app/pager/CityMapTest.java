package app.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.api.UserApi;
import app.scene.state.CityScreen;
import app.scene.state.MapSceneState;
import app.ui.Group;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.model3.PlayerInfo;
import app.pager.effect.PageSlider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.RoleLogin;

/**
 * City map: the player opens the city map (#5) on the home island: a tap on the city hall
 * (building 3001) opens its menu, whose entry 15 opens #5 (ActionHandler mode 9). Without the map
 * SDK's GPS mode the map asks for the players near its fixed centre (UserApi.fetchNearbyUsers,
 * nearestNoMap 560), and the city screen puts a marker on the map for each player of the reply,
 * nearest first. Two other roles tell the server their sex and place first, through the requests
 * the game sends for that (updateBaseInfo 575 and 569); the test logs each role in through the
 * game's own requests (RoleLogin: the server list on #13 stays empty), and a third goes to its
 * island (toHome) and taps its way to #5. RoleLogin points the game server's url
 * (AppState.localeTag) at the stand-in as the server choice would. The map's button 13 then opens the list of these players
 * with its sex/level filter (PageScreen), a row each; the filter keeps one sex and the list's
 * close button ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class CityMapTest {

	static int role(GameDriver d, String account, int sex, int lat, int lng) {
		d.game().player.userId = 0;
		RoleLogin.login(d, account);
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
			d.tapElement(city.cityLayer, 13);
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
			// the list's filter button (8) opens the filter (PageSlider), whose tab 5 keeps sex 2
			// and whose confirm (4) has the list fetched again (nextState 0): the near role's row
			// stays; the list's close button (1) ends it. The list lies on the layouts' screen
			// (480x320), where a finger reaches its buttons.
			Rect button = pages.view.computeRect(8);
			assertTrue("the filter button lies off the screen", button.x >= 0 && button.y >= 0
					&& button.x + button.width <= ScreenMetrics.getScaledWidth() && button.y + button.height <= ScreenMetrics.getScaledHeight());
			d.tapElement(pages.view, 8);
			PageSlider filter = null;
			for (int i = 0; i < 100 && filter == null; i++) {
				d.frames(1);
				filter = d.between(() -> (PageSlider) top(d, PageSlider.class));
			}
			assertNotNull("the filter did not open", filter);
			d.frames(30);
			d.tapElement(filter.view, 5);
			d.tapElement(filter.view, 4);
			for (int i = 0; i < 300 && pages.pager.adapter.size() != 1; i++) {
				d.frames(1);
			}
			assertEquals(1, d.game().filter.mode);
			assertEquals(1, pages.pager.adapter.size());
			assertEquals(near, ((PlayerInfo) pages.pager.adapter.get(0)).userId);
			d.frames(30);
			d.tapElement(pages.view, 1);
			for (int i = 0; i < 100 && d.between(() -> top(d, PageScreen.class)) != null; i++) {
				d.frames(1);
			}
			assertNull("the list did not close", d.between(() -> top(d, PageScreen.class)));
		} finally {
			d.stop();
		}
	}

	/** The newest widget of a class over the screens, or null. */
	private static Object top(GameDriver d, Class<?> type) {
		for (int i = d.game().rootScreen.children.size() - 1; i >= 0; i--) {
			if (type.isInstance(d.game().rootScreen.children.get(i))) {
				return d.game().rootScreen.children.get(i);
			}
		}
		return null;
	}
}
