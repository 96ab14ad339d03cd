/*
 * Sends a shop information bean to the service and reports the outcome through a ShopInfoCallback.
 * Each submit path builds base params with createParams, lets the bean add its fields, then adds
 * supply_type. It then encodes the params and queues a JsonResultRequest with the shared success
 * and error listeners. On success the response yields upload tasks and an HTML view for the
 * callback; on a network error NetErrorHandler runs and the callback gets onFailure.
 */
package com.quavafen.carlife.edit.submit;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.carlife.edit.bean.ShopInfoBean;
import com.quavafen.carlife.net.LiveServiceBase;
import com.quavafen.upload.task.UploadTask;
import com.quavafen.upload.task.UploadTaskFactory;
import com.quavafen.support.log.ExceptionLogger;
import com.quavafen.push.data.FloatWinParamsInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShopInfoRequest extends LiveServiceBase {
	/**
	 * Must be set through setCallback before a submit call, because the exception path in the
	 * submit methods calls it without a null check; the listeners do skip a null callback.
	 */
	private ShopInfoCallback callback;

	/**
	 * Tag passed to ExceptionLogger when building a request fails.
	 */
	private final String funTag = "funid=5";

	public void setCallback(ShopInfoCallback callback) {
		this.callback = callback;
	}
	
	public void submit(ShopInfoBean bean) {
		submitDefault(bean);
	}
	
	protected void submitDefault(ShopInfoBean bean) {
		// Uses endpoint id 5 with supply_type fixed at 0; submitWithSupplyType uses id 13 and the
		// caller's value.
		String url = getUrl(5);
		JSONObject params = null;
		try {
			params = createParams();
			bean.toJson(params);
			params.put("supply_type", 0);
			JsonResultRequest request = new JsonResultRequest(url, encodeParams(params), createSuccessListener(), createErrorListener());
			requestQueue.add(request);
		} catch (Exception e) {
			callback.onFailure();
			ExceptionLogger.log(funTag, e);
		}
	}

	public void submitWithSupplyType(ShopInfoBean bean, int supply_type) {
		String url = getUrl(13);
		JSONObject params = null;
		try {
			params = createParams();
			bean.toJson(params);
			params.put("supply_type", supply_type);
			JsonResultRequest request = new JsonResultRequest(url, encodeParams(params), createSuccessListener(), createErrorListener());
			requestQueue.add(request);
		} catch (Exception e) {
			callback.onFailure();
			ExceptionLogger.log(funTag, e);
		}
	}

	protected Response.Listener<JSONObject> createSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject result) {
				// optJSONArray returns null when "uploadobj" is missing, and that null is passed
				// to parseTasks as it is.
				ArrayList<UploadTask> uploadTasks = UploadTaskFactory.parseTasks(result.optJSONArray("uploadobj"));
				FloatWinParamsInfo info = new FloatWinParamsInfo();
				info.setHtmlContent(result.optString("html"));
				info.setViewType(2);
				if (callback != null) {
					callback.onSuccess(info, uploadTasks);
				}
			}
		};
	}

	protected Response.ErrorListener createErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				NetErrorHandler.handleError(context, error);
				if (callback != null) {
					callback.onFailure();
				}
			}
		};
	}
	
	/**
	 * For example 4 stays 4, 0 becomes 50 and 7 becomes 57; submitWithSupplyType sends its
	 * argument as given without calling this.
	 */
	public static int mapSupplyType(int supply_type) {
		// types 4 and 5 are kept as they are, all others are offset by 50
		if (supply_type == 4 || supply_type == 5) {
			return supply_type;
		}
		return supply_type + 50;
	}
	
	/**
	 * onSuccess receives the HTML view info and the parsed upload tasks; onFailure covers both
	 * network errors and failures while building the request.
	 */
	public interface ShopInfoCallback {
		void onSuccess(FloatWinParamsInfo result, ArrayList<UploadTask> uploadTasks);

		void onFailure();
	}
}
