/*
 * Keeps one shared loader. Its requestDetail builds the parameters, queues the request and turns
 * each outcome into a message on whatever Handler is set at that moment. Messages go out only
 * while a callback handler is set, and they arrive on that handler's thread. destroyInstance
 * clears the handler, releases the controller and drops the singleton, so the next getInstance
 * builds a new one.
 */
package com.quavafen.worth.detail;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.worth.detail.model.ProductDetail;
import com.quavafen.worth.json.JsonMapper;
import com.quavafen.worth.utils.TaobaoUtils;

import org.json.JSONObject;

/**
 * Loads the detail of an out-link product (its sources and their price history) from the
 * discovery page "discovery_service/productdetail" and reports to the callback handler:
 * MSG_DETAIL_START, MSG_DETAIL_LOADED (obj the ProductDetail) or MSG_DETAIL_FAILED (obj the error).
 */
public class WorthDataManager extends BaseNetController {

    public static final int MSG_DETAIL_START = 100500;
    public static final int MSG_DETAIL_LOADED = 100501;
    public static final int MSG_DETAIL_FAILED = 100502;

    private static WorthDataManager instance;

    /**
     * Read when a message is sent, not when the request starts, so a reply goes to the handler
     * that is set when it arrives.
     */
    private Handler callbackHandler;

    private WorthDataManager() {
        super();
    }

    public static synchronized WorthDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new WorthDataManager();
        }
        return instance;
    }

    public static synchronized void destroyInstance() {
        if (instance != null) {
            // Cleared before release, so replies still in flight find no handler and send nothing.
            instance.callbackHandler = null;
            instance.release();
            instance = null;
        }
    }

    @Override
    protected String getServiceName() {
        return null;
    }

    public void setCallbackHandler(Handler handler) {
        this.callbackHandler = handler;
    }

    public void requestDetail(long productId, int sourceType, String from) {
        // Sent before anything can fail, so every FAILED below, including one from a parameter
        // error, follows a START.
        sendMessage(MSG_DETAIL_START, null);
        try {
            JSONObject params = createParams();
            params.put("id", productId);
            params.put("sourcetype", sourceType);
            params.put("from", from);
            requestQueue.add(new JsonResultRequest(TaobaoUtils.buildH5Url("discovery_service/productdetail"),
                    encodeParams(params), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Object detail = JsonMapper.toObject(ProductDetail.class, response);
                    if (detail != null) {
                        sendMessage(MSG_DETAIL_LOADED, detail);
                    } else {
                        // A reply that does not map to a ProductDetail counts as a failure, with a
                        // null obj instead of a VolleyError.
                        sendMessage(MSG_DETAIL_FAILED, null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    sendMessage(MSG_DETAIL_FAILED, error);
                }
            }));
        } catch (Exception e) {
            // Building the parameters or queueing the request threw; the failure is reported
            // without an error object.
            e.printStackTrace();
            sendMessage(MSG_DETAIL_FAILED, null);
        }
    }

    private void sendMessage(int what, Object obj) {
        // Copied once, so the null check and the send use the same handler.
        Handler handler = callbackHandler;
        if (handler != null) {
            Message msg = handler.obtainMessage(what, obj);
            handler.sendMessage(msg);
        }
    }
}
