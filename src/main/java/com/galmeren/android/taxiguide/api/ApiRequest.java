/*
 * A callable API request: the URL to fetch plus the parser for its reply.
 */
package com.galmeren.android.taxiguide.api;

public interface ApiRequest {
	
	public String toUrlString();
	
	public ApiResponseFactory getApiResponseFactory();
	
}
