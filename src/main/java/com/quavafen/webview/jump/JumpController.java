/*
 * Fetches jump data for a tag over the network and reports the outcome to a registered Handler as
 * a Message. A process-wide singleton wraps the JumpNetController singleton. Callers register a
 * handler with setHandler and then call requestJump. The handler receives codeSuccess carrying the
 * JSONObject response, codeFailure carrying the VolleyError, or an empty codeFailure when building
 * the request throws. destroy releases both singletons, after which any late callback finds no
 * handler and is dropped.
 */
package com.quavafen.webview.jump;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 从网络拉取跳转数据.
 */
public class JumpController {

    private final boolean enabled = true;
    private final String logTag = "WebJumpControler";

    /**
     * Set only by getInstance and cleared by destroy; later getInstance calls reuse it and ignore
     * the context they pass.
     */
    private static JumpController instance = null;

    private Context context;

    private JumpNetController netController;

    private Handler handler;

    private JumpController(Context context) {
        super();
        this.context = context;
        this.netController = JumpNetController.getInstance(context);
    }

    public static synchronized JumpController getInstance(Context context) {
        if (instance == null) {
            instance = new JumpController(context);
        }
        return instance;
    }

    public void requestJump(String tag) {
        try {
            // Adding the tag to the params can throw JSONException, which lands in the catch below
            // and becomes an empty failure message.
            netController.requestJump(tag, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Message msg = new Message();
                    msg.what = MessageCodes.ResultCodes.codeSuccess;
                    msg.obj = response;
                    sendMessage(msg);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (enabled) {
                        Log.i(logTag, "requestJumpParamsFromNet - onErrorResponse :" + error);
                    }
                    Message msg = new Message();
                    msg.what = MessageCodes.ResultCodes.codeFailure;
                    msg.obj = error;
                    sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            sendCode(MessageCodes.ResultCodes.codeFailure);
        }
    }

    /**
     * Both senders silently drop the result when no handler is registered, for example before
     * setHandler or after release.
     */
    private void sendCode(int code) {
        if (handler != null) {
            handler.sendEmptyMessage(code);
        }
    }

    private void sendMessage(Message msg) {
        if (handler != null && msg != null) {
            handler.sendMessage(msg);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Also destroys the shared JumpNetController singleton, so the next getInstance on either
     * class builds a fresh instance.
     */
    public void release() {

        netController = null;

        handler = null;

        JumpNetController.destroy();

        context = null;

    }

    public static synchronized void destroy() {

        if (instance != null) {

            instance.release();

            instance = null;

        }

    }

}
