/*
 * Listener that GpsLocator registers for network location; each fix is converted to ints in units
 * of 1/100000 degree, e.g. 30.5 → 3050000, and sent to the renderer as state 0.
 */
package app.core;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import geo.location.GeoPoint2;

final class NetworkListener implements LocationListener {
	final GpsLocator owner;

	NetworkListener(GpsLocator instanceOfGpsLocator) {
		owner = instanceOfGpsLocator;
	}

	@Override
	public final void onLocationChanged(Location argument) {
		if (argument != null) {
			int lat = (int) (argument.getLatitude() * 100000);
			int lon = (int) (argument.getLongitude() * 100000);
			GeoPoint2 location = new GeoPoint2(lat, lon);
			// Setting state 2 ends the timeout loop; later fixes are still reported until message
			// 1 unregisters this listener.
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
