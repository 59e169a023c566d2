package app.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.api.UserApi;
import app.model3.PlayerInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import start.GameDriver;
import start.JobLogin;

@RunWith(RobolectricTestRunner.class)
public class CityMapTest {

	static void neighbour(GameDriver d, String account, int sex, int lat, int lng) {
		d.game().player.userId = 0;
		JobLogin.login(d, account);
		app.config.AppState.getInstance().localeTag = d.game().session.actionUrl;
		UserApi.updateSex(sex);
		d.game().player.location.latitude = lat;
		d.game().player.location.longitude = lng;
		UserApi.updateLocation();
		for (int i = 0; i < 200 && d.game().session.getPendingCount() > 0; i++) {
			d.frames(1);
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T find(GameDriver d, Class<T> type) {
		for (int c = 0; c < d.game().screens.children.size(); c++) {
			if (type.isInstance(d.game().screens.children.get(c))) {
				return (T) d.game().screens.children.get(c);
			}
		}
		return null;
	}

	@Test
	public void nearbyPlayersAndTheirFilter() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			neighbour(d, "city-her", 2, 31000, 121000);
			neighbour(d, "city-him", 1, 31001, 121001);
			neighbour(d, "city-me", 1, 31000, 121000);
			d.game().screens.setScene(5, 1, false);
			for (int i = 0; i < 300 && (d.game().nearby.entries.size() == 0 || !d.scene().active); i++) {
				d.frames(1);
			}
			app.scene.state.CityScreen city = (app.scene.state.CityScreen) app.ui.Group.findChildAt(d.scene(), d.game().overlayId, false);
			System.out.println("INPUT " + app.mathutil.Input.enabled + " pending " + app.ui.Widget.hasPending(d.game().screens) + " dirty " + d.scene().dirty + " active " + d.scene().active + " tasks " + d.game().screens.tasks.size() + " " + (d.game().screens.tasks.size() > 0 ? d.game().screens.tasks.get(0).getClass() : null));
			System.out.println("CITY width=" + city.width + " ready=" + city.ready + " enabled=" + city.enabled + " hud enabled=" + d.game().hud.enabled + " " + d.game().hud.screenX + "x" + d.game().hud.screenY + " ready " + d.game().hud.ready + " rect " + city.cityLayer.computeRect(13).x + "," + city.cityLayer.computeRect(13).y + " " + city.cityLayer.computeRect(13).width + " view " + city.cityLayer.width2 + "x" + city.cityLayer.height2 + " pos " + city.cityLayer.posX);
			d.tapElement(city.cityLayer, 13);
			for (int c = 0; c < d.game().screens.children.size(); c++) System.out.println("SCREEN " + d.game().screens.children.get(c).getClass());
			PageScreen list = find(d, PageScreen.class);
			for (int i = 0; i < 300 && list.state != 1; i++) {
				d.frames(1);
			}
			d.frames(10);
			System.out.println("LIST " + list.pager.adapter.size());
			d.tapElement(list.view, 8);
			d.frames(10);
			app.pager.effect.PageSlider filter = find(d, app.pager.effect.PageSlider.class);
			d.tapElement(filter.view, 5);
			d.tapElement(filter.view, 4);
			for (int i = 0; i < 300 && (list.state != 1 || find(d, app.pager.effect.PageSlider.class) != null); i++) {
				d.frames(1);
			}
			d.frames(10);
			System.out.println("LIST " + list.pager.adapter.size() + " mode " + d.game().filter.mode);
		} finally {
			d.stop();
		}
	}
}
