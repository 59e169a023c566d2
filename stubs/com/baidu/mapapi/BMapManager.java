package com.baidu.mapapi;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Stand-in for the map SDK's manager (the SDK is served by no registry). Location updates are
 * handed on to Android's own LocationManager.
 */
public class BMapManager {
	private final Application application;
	private boolean started;

	public BMapManager(Application application) {
		this.application = application;
	}

	public boolean init(String key, Object listener) {
		return true;
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public Locations getLocationManager() {
		return new Locations();
	}

	/** Passes the map's location listeners on to the device's network provider. */
	public class Locations {
		private final LocationManager manager = (LocationManager) application
				.getSystemService(Context.LOCATION_SERVICE);

		public void requestLocationUpdates(LocationListener listener) {
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, listener,
					Looper.getMainLooper());
		}

		public void removeUpdates(LocationListener listener) {
			manager.removeUpdates(listener);
		}
	}
}
