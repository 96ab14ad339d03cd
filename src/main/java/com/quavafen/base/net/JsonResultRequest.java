/*
 * Wraps one Volley POST. The constructor fixes the method, the listener and a no-retry policy.
 * Volley then calls getBodyContentType and getBody to send the JSON, and parseNetworkResponse on a
 * worker thread to unwrap the envelope. Last, deliverResponse hands the result to the listener.
 * The unwrap step is the only place that decides between success and QuavafenServerError, so
 * callers see either the bare data object or an error.
 */
package com.quavafen.base.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.quavafen.quavafen.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * POSTs a JSON body and reads the server envelope {"code":0,"msg":"","data":{...}}. Code 0 hands
 * the "data" object to the listener; any other code reaches the error listener as a
 * QuavafenServerError carrying the code and "msg". A body without "code" (an answer to a
 * server-supplied tracking URL) is handed over whole.
 */
public class JsonResultRequest extends Request<JSONObject> {

    /**
     * CHARSET encodes the outgoing body and is also the fallback when the response headers name no
     * charset.
     */
    private static final String CHARSET = "utf-8";
    private static final String CONTENT_TYPE = "application/json; charset=" + CHARSET;

    private final JSONObject body;
    private final Response.Listener<JSONObject> listener;

    /**
     * A null body posts an empty object.
     */
    public JsonResultRequest(String url, JSONObject body, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.body = body;
        this.listener = listener;
        // No automatic retry: a POST sent twice would apply its change twice.
        setRetryPolicy(new DefaultRetryPolicy(AppConfig.TIMEOUT_MS, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        // A null body is sent as "{}", so the server always receives a JSON object.
        String text = body != null ? body.toString() : "{}";
        try {
            return text.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            // Reached only if the runtime lacks utf-8; the text is then encoded in the platform
            // default charset.
            return text.getBytes();
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, CHARSET));
            // A blank body becomes an empty object, so it takes the no-"code" path and succeeds
            // with {} rather than failing the parse.
            JSONObject json = text.trim().length() == 0 ? new JSONObject() : new JSONObject(text);
            // Traces: {"code":3,"msg":"x"} gives QuavafenServerError(3, "x");
            // {"code":0,"data":{"a":1}} gives {"a":1}; {"code":0} with no object "data" gives {}.
            if (json.has("code")) {
                // optInt yields 0 when "code" is not a number, so such a body is treated as
                // success.
                int code = json.optInt("code");
                if (code != 0) {
                    return Response.error(new QuavafenServerError(code, json.optString("msg")));
                }
                JSONObject data = json.optJSONObject("data");
                json = data != null ? data : new JSONObject();
            }
            return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            // Malformed JSON reaches the error listener as a ParseError, not as
            // QuavafenServerError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Volley calls this on the main thread by default; with a null listener the result is
        // dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
