/*
 * Parses a Distance Matrix JSON reply into a DistanceMatrixApiResponse, reading only
 * rows[0].elements[0]. A null reply, a status other than exactly "OK", or any missing or mistyped
 * field yields an ERROR response with zeroed values.
 */
package com.galmeren.android.taxiguide.api.distancematrix;

import com.galmeren.android.taxiguide.api.ApiResponse;
import com.galmeren.android.taxiguide.api.ApiResponseFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class DistanceMatrixApiResponseFactory implements ApiResponseFactory {

	@Override
	public ApiResponse getApiResponse(JSONObject response) {
		if (response == null) {
			return new DistanceMatrixApiResponse(ApiResponse.Status.ERROR);
		}
		
		String distanceText;
		double distance;
		String durationText;
		long duration;
		
		try {
			String status = response.getString("status");
			if (!"OK".equals(status)) {
				return new DistanceMatrixApiResponse(ApiResponse.Status.ERROR);
			}
			
			// Extra rows or elements are ignored. An element lacking a distance or duration object
			// throws JSONException, and the result becomes ERROR.
			JSONObject distanceObject = response.getJSONArray("rows").getJSONObject(0).getJSONArray("elements")
					.getJSONObject(0).getJSONObject("distance");
			JSONObject durationObject = response.getJSONArray("rows").getJSONObject(0).getJSONArray("elements")
					.getJSONObject(0).getJSONObject("duration");
			// E.g. {"value":1234,"text":"1.2 km"} gives distance 1234.0 and distanceText "1.2 km";
			// the duration value is read as a long.
			distance = distanceObject.getDouble("value");
			distanceText = distanceObject.getString("text");
			duration = durationObject.getLong("value");
			durationText = durationObject.getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
			return new DistanceMatrixApiResponse(ApiResponse.Status.ERROR);
		}
		
		return new DistanceMatrixApiResponse(distance, distanceText, duration, durationText, ApiResponse.Status.OK);
	}

}
