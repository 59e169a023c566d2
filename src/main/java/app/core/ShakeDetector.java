/*
 * Listens to the accelerometer and, when any axis reading passes a fixed threshold while the
 * renderer has a current state, asks the renderer to switch to state 62. One static instance is
 * made by create(); until then start() and stop() do nothing. start() registers that instance at
 * normal delay and stop() unregisters it.
 */
package app.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import engine.BaseRenderer;

public final class ShakeDetector extends BaseRenderer implements SensorEventListener {

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType != Sensor.TYPE_ACCELEROMETER) {
			return;
		}

		// a shake is any axis above 14 m/s^2
		if ((Math.abs(values[0]) > 14.0F
				|| Math.abs(values[1]) > 14.0F || Math
				.abs(values[2]) > 14.0F)
				&& renderer != null
				&& renderer.getState() != null) {
			renderer.setState(62, null);
		}
	}

	public static void create() {
		// Repeated calls keep the first instance, so start() and stop() always act on the same
		// listener.
		if (instance != null) {
			return;
		}
		instance = new ShakeDetector();
	}

	public static void start() {
		if (instance != null) {
			instance.sensorManager.registerListener(instance,
					instance.sensorManager
							.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public static void stop() {
		if (instance != null) {
			instance.sensorManager.unregisterListener(instance);
		}
	}

	private ShakeDetector() {
		// System services come through getActivity() inherited from BaseRenderer.
		sensorManager = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getActivity().getSystemService(
				Context.VIBRATOR_SERVICE);
	}

	private static ShakeDetector instance = null;

	private SensorManager sensorManager = null;
	private Vibrator vibrator = null;
}
