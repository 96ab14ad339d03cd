/*
 * Sends one click-statistics event for the add-vehicle button to the violation service, using a
 * lazily created singleton. reportAddCarClick passes fixed values to sendStatistics.
 * sendStatistics starts from the common parameters returned by createParams, adds the click
 * fields, encodes them and queues a JsonResultRequest on the inherited request queue. The response
 * body is ignored and errors are only logged.
 */
package com.quavafen.carlife.violate.carmanage;

import android.util.Log;

import com.quavafen.ad.AdController;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.JsonResultRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVehicleStatics extends BaseNetController {

	private static final String tag = "AddVehicleStaticsControler";
	
	@Override
	protected String getServiceName() {
		return "violation_service";
	}

	private static AddVehicleStatics instance;
	
	public static AddVehicleStatics getInstance(){
		if(instance == null){
			// The lock object is the AdController class, so any other code synchronizing on that
			// class shares this lock.
			synchronized(AdController.class){
				if(instance == null){
					instance = new AddVehicleStatics();
				}
			}
		}
		return instance;
	}
	
	public void reportAddCarClick(){
		// The fixed arguments are page, module "click", position 1, function id 61 and a content
		// label.
		sendStatistics("click_add_car ", "click", 1, 61, "点击添加车辆");
	}
	
	/**
	 * 上报点击统计
	 */
	private void sendStatistics(String page,String clickModule ,int position,int functionId, String contentId){
		// Without a request queue the event is dropped silently and nothing is logged.
		if(requestQueue !=null){
			Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject arg0) {}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					Log.i(tag, arg0.toString());
				}
			};
			
			try {
				JSONObject commJson = createParams();
				commJson.put("page", page);
				commJson.put("ck_module", clickModule);
				commJson.put("position", position);
				commJson.put("functionid", functionId);
				commJson.put("content_id", contentId);
				String url = getUrl(12);
				
				JsonResultRequest jsonRequest =  new JsonResultRequest(
						url ,encodeParams(commJson), responseListener, errorListener);
				requestQueue.add(jsonRequest);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
