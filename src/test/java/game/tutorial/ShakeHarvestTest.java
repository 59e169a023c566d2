package game.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import app.game.behavior.CityScene;
import app.game.behavior.GameScene;
import app.game.task.UnitAction;
import app.manor.model.ManorSlot;
import app.ui.Widget;
import app.ui.stage.CropInputStep;
import app.view.crop.CropPageRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import start.GameDriver;

/**
 * game/tutorial/TutorialController: a shake of the device gathers the island's yields at
 * once. The accelerometer's listener (app/core/ShakeDetector, registered by MainActivity's
 * lifecycle) posts event 62; the island starts the controller on it, which locks the HUD, sends
 * the ripe crops' harvest (villagecp/building maturing, 1114, in its frenzy form), takes the reply
 * (MyBuildingsHandler: the field is empty again) and hands the HUD back once no request is pending.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeHarvestTest {

	@Test
	public void aShakeHarvestsTheRipeCropsAndHandsTheHudBack() throws Exception {
		GameDriver d = new GameDriver();
		try {
			d.frames(30);
			d.toHome();
			CityScene island = ((GameScene) d.scene()).view;
			UnitAction field = app.view.crop.CropFieldTest.field(island);
			CropInputStep land = (CropInputStep) field.order;
			// a crop planted the player's way (the field's popup, entry 11: the crop page)
			d.tapBuilding(land.type.id, 11);
			CropPageRenderer page = null;
			for (int i = 0; i < 100 && (page == null || !page.active); i++) {
				d.frames(1);
				for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
					if (d.game().rootScreen.children.get(c) instanceof CropPageRenderer) {
						page = (CropPageRenderer) d.game().rootScreen.children.get(c);
					}
				}
			}
			assertNotNull(page);
			Widget tab = (Widget) page.config.children.get(0);
			d.tap((Widget.originX(page.config) + tab.left + tab.screenX / 2f) * GameDriver.SCALE,
					(Widget.originY(page.config) + tab.top + tab.screenY / 2f) * GameDriver.SCALE);
			for (int i = 0; i < 100 && (page.current == null || page.current.children.size() == 0); i++) {
				d.frames(1);
			}
			Widget row = (Widget) page.current.children.get(0);
			d.tap((Widget.originX(page.current) + row.left + row.screenX / 2f) * GameDriver.SCALE,
					(Widget.originY(page.current) + row.top + row.screenY / 2f) * GameDriver.SCALE);
			settle(d);
			ManorSlot crop = land.cropData;
			assertNotNull(crop);
			long until = System.currentTimeMillis() + 10000;
			while (field.state != 8 && System.currentTimeMillis() < until) {
				d.frames(1);
			}
			assertEquals(8, field.state);
			// the server's clock past the finish date too
			Thread.sleep(1100);

			shake();
			boolean locked = false;
			for (int i = 0; i < 30 && !locked; i++) {
				d.frames(1);
				locked = !d.game().hud.enabled;
			}
			assertTrue("the shake locks the HUD while it gathers", locked);
			until = System.currentTimeMillis() + 20000;
			while (!d.game().hud.enabled && System.currentTimeMillis() < until) {
				d.frames(1);
			}
			assertTrue("the HUD is handed back", d.game().hud.enabled);
			// the field is empty again: the reply (MyBuildingsHandler) took the crop off it
			assertNull(land.cropData);
			assertTrue("state " + field.state, field.state != 8 && field.state != 9);
			assertFalse(d.game().session.getPendingCount() > 0);
		} finally {
			d.stop();
		}
	}

	/** What the device's accelerometer reports when it is shaken (above 14 m/s^2 on an axis). */
	private static void shake() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {20f, 0f, 9.8f}).setTimestamp(1L).build());
	}

	private static void settle(GameDriver d) {
		for (int i = 0; i < 200 && d.game().session.getPendingCount() > 0; i++) {
			d.frames(1);
		}
		d.frames(2);
	}
}
