package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

/**
 * Stand-in for the map SDK's map view (the SDK is served by no registry). It draws no tiles; it
 * keeps the centre and zoom level its controller sets, and its projection maps coordinates to
 * pixels and back on a plain grid of 256 pixels per 360 degrees at zoom 0, doubling per level,
 * with the centre in the middle of the view.
 */
public class MapView extends View {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	private final MapController controller = new MapController(this);

	public MapView(Context context) {
		super(context);
	}

	// No tiles or gestures here, so there is nothing for these two to switch.
	public void setDrawOverlayWhenZooming(boolean draw) {
	}

	public void setDoubleClickZooming(boolean zooming) {
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return new Projection();
	}

	/** Converts between coordinates and this view's pixels. */
	public class Projection {
		private final double pixelsPerE6 = (256.0 * (1L << zoom)) / 360e6;

		public Point toPixels(GeoPoint point, Point out) {
			if (out == null) {
				out = new Point();
			}
			out.x = getWidth() / 2
					+ (int) Math.round((point.getLongitudeE6() - center.getLongitudeE6()) * pixelsPerE6);
			out.y = getHeight() / 2
					+ (int) Math.round((center.getLatitudeE6() - point.getLatitudeE6()) * pixelsPerE6);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			return new GeoPoint(
					center.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) / pixelsPerE6),
					center.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) / pixelsPerE6));
		}
	}
}
