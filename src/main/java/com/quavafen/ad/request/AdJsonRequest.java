/*
 * A Volley JSON request that changes only the headers: every request it sends carries a User-Agent
 * taken from AdRequestParams. The constructors pass their arguments straight to JsonObjectRequest.
 */
package com.quavafen.ad.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quavafen.quavafen.application.QuavafenApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdJsonRequest extends JsonObjectRequest {

	public AdJsonRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}
	
	public AdJsonRequest(String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(url, jsonRequest, listener, errorListener);
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Builds a new map on every call, so User-Agent is the only header sent. The value stays
		// null until AdRequestParams has cached one on the main thread.
		Map<String, String> headers = new HashMap<String, String>();
		String userAgent = AdRequestParams.getUserAgent(QuavafenApplication.getContext());
		headers.put("User-Agent", userAgent);
		return headers;
	}
}
