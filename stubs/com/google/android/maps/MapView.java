package com.google.android.maps;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps v1 add-on, which is not served and draws map tiles: this view
 * draws none (a plain background), but keeps a centre and a zoom, pans when dragged and answers
 * a Projection and a MapController for them.
 */
public class MapView extends View {

	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = MIN_ZOOM;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private float lastX;
	private float lastY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	void setCenter(GeoPoint center) {
		this.center = center;
		invalidate();
	}

	void setZoom(int zoom) {
		this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		invalidate();
	}

	/**
	 * A drag moves the map with the finger.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			setCenter(projection.fromPixels(Math.round(getWidth() / 2f - (event.getX() - lastX)),
					Math.round(getHeight() / 2f - (event.getY() - lastY))));
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

}
