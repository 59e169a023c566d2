package com.baidu.mapapi;

/**
 * Stand-in for the map SDK's coordinate (the SDK is served by no registry): latitude and
 * longitude in millionths of a degree.
 */
public class GeoPoint {
	private final int latitudeE6, longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
