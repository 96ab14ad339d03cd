/*
 * Volley string GET with a longer timeout and one retry, used for tracker pings.
 */
package com.quavafen.ad.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * A GET of a tracker address; its answer is only logged.
 */
public class PingRequest extends StringRequest {

	private static final int TIMEOUT_MS = 10 * 1000;

	public PingRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		// With backoff multiplier 1, the first try waits 10 s and the one retry waits 20 s (10000
		// + 10000 × 1).
		setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}
}
