package com.baidu.mapapi;

import android.app.Activity;

/**
 * Stand-in for the map SDK's activity base class (the SDK is served by no registry). An ordinary
 * Activity whose lifecycle passes straight through; it only remembers the map manager.
 */
public abstract class MapActivity extends Activity {
	BMapManager mapManager;

	protected abstract boolean isRouteDisplayed();

	public boolean initMapActivity(BMapManager manager) {
		mapManager = manager;
		return true;
	}
}
