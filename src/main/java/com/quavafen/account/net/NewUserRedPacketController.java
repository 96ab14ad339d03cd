/*
 * Sends red-packet operation requests as a lazily created singleton, following the same pattern as
 * AccountNetController. The application context and a Volley request queue are set once in the
 * constructor. sendOperation queues one JSON request per call with the caller's listeners, and
 * violation_service is reported as the service name.
 */
package com.quavafen.account.net;

import com.android.volley.Response;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.HttpRequestFactory;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.quavafen.application.QuavafenApplication;

import org.json.JSONObject;

public class NewUserRedPacketController extends BaseNetController {
	private static NewUserRedPacketController sInstance;
	 
	public static NewUserRedPacketController getInstance(){
		if(sInstance == null){
			synchronized (NewUserRedPacketController.class) {
				if(sInstance == null){
					sInstance = new NewUserRedPacketController();
				}
			}
		}
		return sInstance;
	}
	
	private final boolean debugMode = false;
	private final String tag = "NewUserRedPacketControler";
	
	@Override
	protected String getServiceName() {
		return "violation_service";
	}

	private NewUserRedPacketController(){
		context = QuavafenApplication.getContext();
		requestQueue = HttpRequestFactory.getRequestQueue(context);
	}

	public void sendOperation(int op, 
			final Response.Listener<JSONObject> responseListener, final Response.ErrorListener errorListener) throws Exception{
		// Action code 118 is passed to getUrl as a literal, not taken from AccountConstants, and
		// op is the only parameter added to the base set.
		String actionName = getUrl(118);
		JSONObject params = createParams();
		params.put("op", op);
		
		JsonResultRequest request = new JsonResultRequest(
				actionName, encodeParams(params),
				responseListener, errorListener);
		
		requestQueue.add(request);			
	}
}
