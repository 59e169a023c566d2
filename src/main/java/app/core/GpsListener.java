/*
 * Location listener that reports each fix to the renderer as state 0 and marks its locator as
 * having a fix.
 */
package app.core;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import geo.location.GeoPoint2;

/**
 * GPS定位监听者。
 */
final class GpsListener implements LocationListener {
	final GpsLocator owner;

	/**
	 * 构造一个GPS定位侦听者。
	 * 
	 * @param instanceOfGpsLocator
	 *            GPS检测器对象。
	 */
	GpsListener(GpsLocator instanceOfGpsLocator) {
		owner = instanceOfGpsLocator;
	}

	@Override
	public final void onLocationChanged(Location argument) {
		if (argument != null) {
			// Degrees become fixed-point ints in units of 1/100000 degree, truncated toward zero,
			// e.g. 39.909234 → 3990923.
			int lat = (int) (argument.getLatitude() * 100000);
			int lon = (int) (argument.getLongitude() * 100000);
			GeoPoint2 location = new GeoPoint2(lat, lon);
			// State 2 ends the TimeoutThread loop, which only runs while state is 1.
			owner.state = 2;
			GpsLocator.renderer.setState(0, location);
		}
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public final void onProviderEnabled(String provider) {
	}

	@Override
	public final void onProviderDisabled(String provider) {
	}

}
