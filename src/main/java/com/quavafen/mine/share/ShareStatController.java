/*
 * Sends a click statistic for a share entry through a Volley request queue. The constructor gets
 * the queue from HttpRequestFactory. sendShareClick builds the URL from the base URL and the
 * position and queues a JSON request, and both success and failure are only logged.
 */
package com.quavafen.mine.share;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.HttpRequestFactory;
import com.quavafen.base.net.JsonResultRequest;

import org.json.JSONObject;

/**
 *  分享统计-网络请求 controller
 */

public class ShareStatController extends BaseNetController{

	private final boolean enabled = true;
    private final String logTag = "MessageNetControler";

	

	
	public ShareStatController(Context context) {
		// context and requestQueue are inherited from BaseNetController and are not declared here.
		this.context = context;
		requestQueue = HttpRequestFactory.getRequestQueue(context);
	}

	@Override
	protected String getServiceName() {
		return null;
	}
	
	/**
	 * Clears the context and queue; sendShareClick after this fails on the null queue.
	 */
	public void release() {
		context = null;
		requestQueue = null;
	}


	
  /**
   * One listener pair is shared by every request, and both only log, so callers get no result
   * back.
   */
  private Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

  @Override
    public void onResponse(JSONObject response) {
       
      Log.i("post" , "上传成功");
    }
  };
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
    public void onErrorResponse(VolleyError e) {
		  
		  Log.i("post" , "上传失败"+e.getMessage());
    }
	};
	public void sendShareClick(int position) {
	  // position is added to the query as a plain integer; for example, 3 gives position=3.
	  String url = this.getBaseUrl()+"share/appclickstat?page=mine&ck_module=right&position="+position+"&log_type=click";
	  JSONObject params = createParams();
     JsonResultRequest request = new JsonResultRequest(url,encodeParams(params),successListener,errorListener);
      requestQueue.add(request);
    }


	
}
