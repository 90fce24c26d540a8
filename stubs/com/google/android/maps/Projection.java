/*
 * A class here, made from its MapView through a package-private constructor, where the Maps v1
 * add-on declares Projection as an interface.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Stand-in for the Google Maps v1 add-on: turns points into the map view's pixels and back, in
 * the Mercator projection of a world 256 * 2^zoom pixels wide, around the view's centre.
 */
public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double[] centre = worldPixels(mapView.getMapCenter(), mapView.getZoomLevel());
		double[] point = worldPixels(in, mapView.getZoomLevel());
		out.set((int) Math.round(point[0] - centre[0] + mapView.getWidth() / 2.0),
				(int) Math.round(point[1] - centre[1] + mapView.getHeight() / 2.0));
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double size = worldSize(mapView.getZoomLevel());
		double[] centre = worldPixels(mapView.getMapCenter(), mapView.getZoomLevel());
		double worldX = centre[0] + x - mapView.getWidth() / 2.0;
		double worldY = centre[1] + y - mapView.getHeight() / 2.0;
		double lon = worldX / size * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / size))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	private static double worldSize(int zoom) {
		return 256.0 * (1 << zoom);
	}

	private static double[] worldPixels(GeoPoint point, int zoom) {
		double size = worldSize(zoom);
		double lat = Math.toRadians(point.getLatitudeE6() / 1E6);
		double x = (point.getLongitudeE6() / 1E6 + 180) / 360 * size;
		double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size;
		return new double[] {x, y};
	}

}
