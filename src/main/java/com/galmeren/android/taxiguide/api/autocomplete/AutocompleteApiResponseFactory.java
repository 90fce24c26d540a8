/*
 * Reads an autocomplete JSON reply into an AutocompleteApiResponse. A null reply, any status other
 * than exactly "OK", or a malformed prediction yields ERROR with an empty list.
 */
package com.galmeren.android.taxiguide.api.autocomplete;

import com.galmeren.android.taxiguide.api.ApiResponse;
import com.galmeren.android.taxiguide.api.ApiResponseFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutocompleteApiResponseFactory implements ApiResponseFactory {

	@Override
	public ApiResponse getApiResponse(JSONObject response) {
		List<String> places = new ArrayList<String>();
		if (response == null) {
			return new AutocompleteApiResponse(ApiResponse.Status.ERROR);
		}
		
		try {
			String status = response.getString("status");
			if (!"OK".equals(status)) {
				return new AutocompleteApiResponse(ApiResponse.Status.ERROR);
			}
			
			JSONArray predictions = response.getJSONArray("predictions");
			// An OK reply with zero predictions gives OK with an empty list. Every prediction
			// needs a description string; otherwise the whole result becomes ERROR and the entries
			// already collected are dropped.
			for (int i = 0; i < predictions.length(); i++) {
				JSONObject prediction = predictions.getJSONObject(i);
				places.add(prediction.getString("description"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return new AutocompleteApiResponse(ApiResponse.Status.ERROR);
		}
		
		return new AutocompleteApiResponse(places, ApiResponse.Status.OK);
	}

}
