/*
 * Base result of an API call, carrying only its status; subclasses add parsed data.
 */
package com.galmeren.android.taxiguide.api;

public class ApiResponse {
	
	public enum Status {OK, ERROR, API_CALL_ERROR}
	
	private final Status status;
	
	public ApiResponse(Status status) {
		this.status = status;
	}
	
	public Status getStatus() {
		return status;
	}
	
}
