package com.google.android.maps;

import android.graphics.Point;

/**
 * Stand-in for the Google Maps v1 add-on: moves and zooms its MapView, at once (no animation).
 */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int zoomLevel) {
		mapView.setZoom(zoomLevel);
	}

	public void zoomIn() {
		mapView.setZoom(mapView.getZoomLevel() + 1);
	}

	public void zoomOut() {
		mapView.setZoom(mapView.getZoomLevel() - 1);
	}

	/**
	 * Zooms in one level, keeping the point under the pixel (x, y) where it is.
	 */
	public void zoomInFixing(int x, int y) {
		Projection projection = mapView.getProjection();
		GeoPoint fixed = projection.fromPixels(x, y);
		zoomIn();
		Point moved = projection.toPixels(fixed, null);
		mapView.setCenter(projection.fromPixels(mapView.getWidth() / 2 + moved.x - x,
				mapView.getHeight() / 2 + moved.y - y));
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

}
