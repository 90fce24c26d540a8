package com.galmeren.android.taxiguide.util;

import com.galmeren.android.taxiguide.api.ApiRequest;
import com.galmeren.android.taxiguide.api.ApiResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiConnectionUtility {

	/**
	 * When this system property is set, e.g. to "http://127.0.0.1:8080", it replaces the scheme and
	 * host of every request URL, so the calls go to that server instead.
	 */
	public static final String API_BASE_PROPERTY = "taxiguide.api.base";

	private ApiConnectionUtility() {}

	/**
	 * Calls the web service that the request names and parses its JSON reply with the request's
	 * factory.
	 * 
	 * @return the parsed response, or one with status API_CALL_ERROR when the call itself fails
	 */
	public static ApiResponse getFromApi(ApiRequest request) {
		try {
			URL url = new URL(request.toUrlString());
			String base = System.getProperty(API_BASE_PROPERTY);
			if (base != null) {
				url = new URL(base + url.getFile());
			}
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
					body.write(buffer, 0, n);
				}
				in.close();
				return request.getApiResponseFactory().getApiResponse(new JSONObject(body.toString("UTF-8")));
			} finally {
				connection.disconnect();
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return new ApiResponse(ApiResponse.Status.API_CALL_ERROR);
		}
	}

}
