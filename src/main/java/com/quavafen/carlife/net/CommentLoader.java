/*
 * Sends a comment to the server and loads the comment list, using the Volley request queue and the
 * params helpers inherited from LiveServiceBase. Both calls build a JSON body from createParams,
 * encode it and add the request to the queue. Every outcome they report (success, server error,
 * missing data or an exception while building the request) reaches the caller on the main thread
 * through mainHandler. Each successful reply also writes one text field of the response into the
 * AppStartConfig store.
 */
package com.quavafen.carlife.net;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.HttpRequestFactory;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.carlife.comment.Comment;
import com.quavafen.constants.config.AppStartConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentLoader extends LiveServiceBase {

	/**
	 * Sent as the "type" field of every submitted comment.
	 */
	public static final int COMMENT_TYPE = 3;

	/**
	 * Bound to the main looper so that callbacks run on the UI thread, whichever thread the
	 * response or the exception arrives on.
	 */
	private Handler mainHandler;

	public CommentLoader() {
		super();

		// requestQueue and context are fields of the base class; the queue is taken from the
		// shared HttpRequestFactory.
		requestQueue = HttpRequestFactory.getRequestQueue(context);
		mainHandler = new Handler(Looper.getMainLooper());
	}

	public void submitComment(final String value, final SubmitCallback callback) {
		String urlPath = getUrl(23);

		try {
			JSONObject obj = createParams();
			obj.put("type", COMMENT_TYPE);
			obj.put("value", value);

			JsonResultRequest request = new JsonResultRequest(urlPath,
					encodeParams(obj), new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// The reply's "content" is written into the config store before the
							// success callback is queued; when the key is missing, optString
							// stores an empty string.
							AppStartConfig.getInstance(context).getConfigStore().setContent(response.optString("content"));
							if (mainHandler != null) {
								mainHandler.post(new Runnable() {

									@Override
									public void run() {
										if (callback != null) {
											callback.onSuccess();
										}
									}
								});
							}
						}
					}, new Response.ErrorListener() {
		
						@Override
						public void onErrorResponse(VolleyError error) {
							if (mainHandler != null) {
								mainHandler.post(new Runnable() {

									@Override
									public void run() {
										if (callback != null) {
											callback.onError();
										}
									}
								});
							}
						}
					});
			requestQueue.add(request);
		} catch (Exception e) {
			e.printStackTrace();
			if (mainHandler != null) {
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (callback != null) {
							callback.onError();
						}
					}
				});
			}
		}

	}

	public interface SubmitCallback {
		public void onSuccess();

		public void onError();
	}

	public interface CommentListCallback {
		public void onLoaded(ArrayList<Comment> list);

		public void onError();
	}

	/**
	 * Callers get either onLoaded with the parsed list or onError, never both, on the main thread.
	 */
	public void loadComments(final CommentListCallback callback) {
		String urlPath = getUrl(24);

		try {
			JSONObject obj = createParams();
			JsonResultRequest request = new JsonResultRequest(urlPath,
					encodeParams(obj), new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// Comment items are read from the "servicelist" array and parsed by
							// JsonParser.
							JSONArray array = response.optJSONArray("servicelist");
							// If "servicelist" is missing, onError is called,
							// and the detail content is not stored.
							if (array != null) {
								final ArrayList<Comment> comments = JsonParser
										.parseCommentItems(array);
								if (mainHandler != null) {
									mainHandler.post(new Runnable() {

										@Override
										public void run() {
											if (callback != null) {
												callback.onLoaded(comments);
											}
										}
									});
								}
								// The detail text is saved only on this branch, after the list
								// callback has been posted.
								AppStartConfig.getInstance(context).getConfigStore().setDetail(response.optString("content"));
							} else if (mainHandler != null) {
								mainHandler.post(new Runnable() {

									@Override
									public void run() {
										if (callback != null) {
											callback.onError();
										}
									}
								});
							}
						
						}
					}, new Response.ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError error) {
							if (mainHandler != null) {
								mainHandler.post(new Runnable() {

									@Override
									public void run() {
										if (callback != null) {
											callback.onError();
										}
									}
								});
							}
						}
					});
			requestQueue.add(request);
		} catch (Exception e) {
			e.printStackTrace();
			if (mainHandler != null) {
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (callback != null) {
							callback.onError();
						}
					}
				});
			}
		}
	}

}
