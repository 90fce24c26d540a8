/*
 * Autocomplete result holding place description strings. The status-only constructor gives an
 * empty list, while the other constructor keeps the caller's list as it is.
 */
package com.galmeren.android.taxiguide.api.autocomplete;

import com.galmeren.android.taxiguide.api.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteApiResponse extends ApiResponse {

	private final List<String> places;
	
	public AutocompleteApiResponse(Status status) {
		super(status);
		places = new ArrayList<String>();
	}
	
	public AutocompleteApiResponse(List<String> places, Status status) {
		super(status);
		this.places = places;
	}
	
	public List<String> getPlaces() {
		return places;
	}
	
}
