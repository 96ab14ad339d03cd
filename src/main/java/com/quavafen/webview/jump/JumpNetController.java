/*
 * Builds and queues the Volley request behind JumpController.requestJump, as a lazily created
 * singleton on top of BaseNetController. The request body starts from createParams, gains the
 * caller's tag, and goes through encodeParams. It is then posted as a JsonResultRequest to
 * getUrl(1), and results reach the listeners passed in.
 */
package com.quavafen.webview.jump;

import android.content.Context;

import com.android.volley.Response;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.HttpRequestFactory;
import com.quavafen.base.net.JsonResultRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpNetController extends BaseNetController{

    private final boolean enabled = false;
    private final String logTag = "WebJumpNetControler";

    private static JumpNetController instance = null;

    private JumpNetController(Context context) {
        super();
        this.context = context;
        this.requestQueue = HttpRequestFactory.getRequestQueue(context);
    }

    public static synchronized JumpNetController getInstance(Context context) {
        if (instance == null) {
            instance = new JumpNetController(context);
        }
        return instance;
    }

    /**
     * A JSONException from put propagates to the caller before anything is queued.
     */
    public void requestJump(String tag, Response.Listener<JSONObject> success, Response.ErrorListener error) throws JSONException{
        String url = getUrl(1);
        JSONObject paramsObj = createParams();
        paramsObj.put("tag", tag);
        JSONObject params = encodeParams(paramsObj);
        requestQueue.add(new JsonResultRequest(url, params, success, error));
    }

    public void release() {
        context = null;
        requestQueue = null;
    }

    /**
     * Calls release and drops the instance, so getInstance afterwards creates a new one with a
     * fresh queue.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }    
    
    @Override
    protected String getServiceName() {
    	
    	return "share";
    	
    }

}
