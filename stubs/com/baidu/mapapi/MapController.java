package com.baidu.mapapi;

/**
 * Stand-in for the map SDK's view controller (the SDK is served by no registry): moves and
 * zooms its MapView.
 */
public class MapController {
	private final MapView view;

	MapController(MapView view) {
		this.view = view;
	}

	public void setCenter(GeoPoint center) {
		view.center = center;
		view.invalidate();
	}

	public int setZoom(int zoom) {
		view.zoom = zoom;
		view.invalidate();
		return zoom;
	}
}
