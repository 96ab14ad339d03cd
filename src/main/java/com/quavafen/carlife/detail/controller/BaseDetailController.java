/*
 * Template for detail loaders: a subclass builds its params and calls sendRequest, which queues a
 * JSON request. A success reply is passed to the subclass's handleResponse, while a network
 * failure goes to the shared error handler and then to resultListener.onFail when one is set.
 */
package com.quavafen.carlife.detail.controller;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.carlife.net.LiveServiceBase;

import org.json.JSONObject;

public abstract class BaseDetailController extends LiveServiceBase {
	protected final String tag = "BaseDetailController";

	public abstract void loadDetail(int id, long location);


	protected void sendRequest(String url, JSONObject json) {
		try {
			JsonResultRequest request = new JsonResultRequest(url, encodeParams(json),
					createSuccessListener(), createErrorListener());
			requestQueue.add(request);
		} catch (Exception ex) {
			// Catches failures while encoding or queueing the request; these reach only the error
			// handler, while network errors also reach resultListener.
			NetErrorHandler.handleError(context, ex);
		}
	}

	/**
	 * 请求成功
	 */
	private Response.Listener<JSONObject> createSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);
			}
		};
	}

	abstract protected void handleResponse(JSONObject json);

	/**
	 * 请求错误
	 */
	private Response.ErrorListener createErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				NetErrorHandler.handleError(context, error);
				if (resultListener != null) {
					resultListener.onFail();
				}
			}
		};
	}

}
