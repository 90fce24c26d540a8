/*
 * Turns a parsed JSON reply into an ApiResponse for one kind of request.
 */
package com.galmeren.android.taxiguide.api;

import org.json.JSONObject;

public interface ApiResponseFactory {
	
	public ApiResponse getApiResponse(JSONObject response);

}
