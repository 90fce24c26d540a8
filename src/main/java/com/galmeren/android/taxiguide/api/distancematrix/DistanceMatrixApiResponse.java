/*
 * Distance Matrix result for one origin-destination pair: a numeric distance and duration, each
 * with its display text. The status-only constructor, used for failures, sets the numbers to 0 and
 * the texts to empty strings, so its getters give 0 or "" rather than null.
 */
package com.galmeren.android.taxiguide.api.distancematrix;

import com.galmeren.android.taxiguide.api.ApiResponse;

public class DistanceMatrixApiResponse extends ApiResponse {

	private final double distance;
	private final String distanceText;
	private final long duration;
	private final String durationText;
	
	public DistanceMatrixApiResponse(Status status) {
		super(status);
		distance = 0;
		distanceText = "";
		duration = 0;
		durationText = "";
	}
	
	public DistanceMatrixApiResponse(double distance, String distanceText, long duration, String durationText, 
			Status status) {
		super(status);
		this.distance = distance;
		this.distanceText = distanceText;
		this.duration = duration;
		this.durationText = durationText;
	}
	
	public double getDistance() {
		return distance;
	}

	public String getDistanceText() {
		return distanceText;
	}

	public long getDuration() {
		return duration;
	}

	public String getDurationText() {
		return durationText;
	}
	
}
