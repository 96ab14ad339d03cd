/*
 * Singleton that posts topic requests through the Volley request queue inherited from
 * BaseNetController. Each request starts from createParams, adds any call-specific fields, encodes
 * them with encodeParams and queues a JsonResultRequest, whose listeners receive the JSON reply.
 * releaseInstance releases the queue and the context and drops the instance, so the next
 * getInstance call creates a new one.
 */
package com.quavafen.worth.topic;

import com.android.volley.Response;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.JsonResultRequest;

import org.json.JSONObject;

public class TopicNetController extends BaseNetController {

	
	private static TopicNetController instance = null;

	private final boolean debugEnabled = false;
	private final String tag = "WorthTabTopicNetControler";

	private TopicNetController() {
		super();
	}

	/**
	 * Created lazily; synchronized so that concurrent first calls build only one instance.
	 */
	public synchronized static TopicNetController getInstance() {
		if (instance == null) {
			instance = new TopicNetController();
		}

		return instance;
	}

	@Override
	protected String getServiceName() {
		return null;
	}

	/**
	 * Posts only the common parameters from createParams.
	 */
	public void requestTopics(String url,
	        Response.Listener<JSONObject> listener,
	        Response.ErrorListener errorListener) throws Exception {
		JSONObject params = createParams();

		JsonResultRequest req = new JsonResultRequest(url, encodeParams(params), listener, errorListener);

		requestQueue.add(req);
	}

	public void requestTopicPage(String url, long tcid, int page,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) throws Exception {
		JSONObject params = createParams();
		// Adds the subcategory id and the page number to the common parameters.
		params.put("tcid", tcid);
		params.put("page", page);

		JsonResultRequest req = new JsonResultRequest(url, encodeParams(params), listener,
				errorListener);

		requestQueue.add(req);
	}

	public void release() {
		context = null;
		requestQueue = null;
	}

	public synchronized static void releaseInstance() {
		if (instance != null) {
			instance.release();
			instance = null;
		}
	}

}
