/*
 * Keeps BaiduMapPlugin.location current from map location updates, stored as ints in units of
 * 1/100000 degree.
 */
package app.core;

import android.location.Location;

import com.baidu.mapapi.LocationListener;

import geo.location.GeoPoint2;

/**
 * 地理位置改变时的侦听者类。
 */
final class MapLocationListener implements LocationListener {
	final BaiduMapPlugin owner;

	/**
	 * 构造监听者。
	 * @param plugin 生成监听者的本地百度地图对象。
	 */
	MapLocationListener(BaiduMapPlugin plugin) {
		owner = plugin;
	}

	/**
	 * 侦听地理位置的改变。
	 * @param argument 发生改变后的坐标值。
	 */
	@Override
	public final void onLocationChanged(Location argument) {
		// Locking on the plugin matches getLocation, so readers never see one coordinate updated
		// without the other; the point is created once and then changed in place.
		synchronized (owner) {
			if (argument != null) {
				if (owner.location == null) {
					owner.location = new GeoPoint2();
				}
				owner.location.longitude = (int) (argument.getLongitude() * 100000);
				owner.location.latitude = (int) (argument.getLatitude() * 100000);
			}
		}
	}

}
