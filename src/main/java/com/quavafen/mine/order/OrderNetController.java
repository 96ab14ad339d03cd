/*
 * Singleton that builds order requests with OrderBaseController's helpers and adds them to its
 * Volley requestQueue. Each request method picks a URL by number with getUrl, adds its fields to
 * createParams, encodes them, and queues a JsonResultRequest. The caller's listeners receive the
 * result.
 */
package com.quavafen.mine.order;

import android.content.Context;

import com.android.volley.Response;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.mine.order.data.OrderInfo;
import com.quavafen.mine.order.base.OrderBaseController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderNetController extends OrderBaseController {
	
	private final boolean verbose = false;
	private final  String logTag = "OrderNetControler";

	private static OrderNetController instance = null;

	private OrderNetController(Context appContext) {
		super(appContext);
	}
	
	public static synchronized OrderNetController getInstance(Context appContext) {
		
		if(instance == null) {
			instance = new OrderNetController(appContext);
		}
		return instance;
	}
	
	// 取消订单
	public void requestCancelOrders(ArrayList<OrderInfo> orders,
			Response.Listener<JSONObject> rl,
			Response.ErrorListener el) throws JSONException {
		
		// The body's "orderid" is a JSON array of the ids of the non-null orders, so ids 5 and 7
		// give [5,7]. orders itself must not be null, or the for-each throws NullPointerException.
		String httpUrl = getUrl(2);
		JSONObject json = createParams();
		JSONArray jarray = new JSONArray();
		for (OrderInfo info : orders) {
			if(info != null) {
				jarray.put(info.getOrderId());
			}
		}
		json.put("orderid", jarray);
		JsonResultRequest request = new JsonResultRequest(httpUrl, encodeParams(json), rl, el);
		requestQueue.add(request);
	}
	
	public void requestOrderPage(int page,
			Response.Listener<JSONObject> rl,
			Response.ErrorListener el) throws JSONException {

		String httpUrl = getUrl(1);
		JSONObject json = createParams();
		// "pageid" is the page asked for, and every page request also sends "order" as "nogas".
		json.put("pageid", page);
		json.put("order", "nogas");
		JsonResultRequest request = new JsonResultRequest(httpUrl, encodeParams(json), rl, el);
		requestQueue.add(request);

	}

	
    @Override
    public void release() {
        super.release();
    }
    
    /**
     * Clearing the static field makes the next getInstance build a new controller.
     * OrderController.release calls this.
     */
    public static synchronized void destroy() {
        if(instance != null) {
            instance.release();
            instance = null;
        }
    }
}
