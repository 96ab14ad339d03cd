/*
 * Builds JSON error records and posts them to function 2 of the RN service. buildErrorInfo turns
 * an exception and its context into a flat object. upload copies every key of that object into the
 * base parameters and sends them through the inherited queue. Nothing is retried: success and
 * failure are only logged.
 */
package com.quavafen.reactnative.report;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.reactnative.network.BundleDownloader;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads errors of RN pages to the RN service (function 2).
 */
public class ErrorUploadController extends BaseNetController {

    private static final String TAG = "ErrorUploadController";

    /**
     * Sub type of errors the RN framework reported (RnFrameworkCrashManager).
     */
    public static final String FRAMEWORK_ERROR = "framework_error";

    @Override
    protected String getServiceName() {
        // Uses the RN service name from BundleDownloader, so both controllers reach the same
        // service and differ only in function number.
        return BundleDownloader.SERVICE_NAME;
    }

    public static JSONObject buildErrorInfo(Exception e, String message) {
        // Leaves the sub type null and sets the version and error type to 0.
        return buildErrorInfo(e, null, message, 0, 0);
    }

    /**
     * The record of one error: the exception's class and stack, the sub type (the module name, or
     * FRAMEWORK_ERROR), the message, the bundle version on the device and the error type.
     */
    public static JSONObject buildErrorInfo(Exception e, String subType, String message, int version, int errorType) {
        JSONObject info = new JSONObject();
        try {
            // JSONObject.put with null removes the key, so without an exception the record has no
            // exception or stack entry, and a null subType or message is left out.
            info.put("exception", e != null ? e.getClass().getName() : null);
            info.put("subType", subType);
            info.put("message", message);
            info.put("version", version);
            info.put("errorType", errorType);
            if (e != null) {
                StringWriter stack = new StringWriter();
                // The full stack trace, including any causes, is stored as a single string.
                e.printStackTrace(new PrintWriter(stack));
                info.put("stack", stack.toString());
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return info;
    }

    public void upload(JSONObject errorInfo) {
        if (errorInfo == null) {
            return;
        }
        try {
            JSONObject params = createParams();
            // Keys from errorInfo are put after the base parameters, so a key with the same name
            // as a base parameter replaces it.
            Iterator<String> keys = errorInfo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, errorInfo.get(key));
            }
            requestQueue.add(new JsonResultRequest(getUrl(2), encodeParams(params), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i(TAG, "error uploaded");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "error upload failed: " + error);
                }
            }));
        } catch (JSONException e) {
            // A JSON error here drops the upload without sending anything.
            e.printStackTrace();
        }
    }
}
