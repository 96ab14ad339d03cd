/*
 * Makes two network calls for bundle updates. requestUpdateInfo posts the bundle key, type and
 * local version to function 1 of the RN service through the queue inherited from
 * BaseNetController. downloadBundle fetches the file at a given URL as raw bytes, using its own
 * request type and the queue HttpRequestFactory gives for the context. Both results arrive through
 * Volley listeners.
 */
package com.quavafen.reactnative.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.HttpRequestFactory;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.reactnative.exception.BundleUpdateException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the RN service which bundle a page should have, and downloads bundles.
 */
public class BundleDownloader extends BaseNetController {

    /**
     * The service of RN bundles; function 1 is the update query, 2 the error upload.
     */
    public static final String SERVICE_NAME = "rn_service";

    @Override
    protected String getServiceName() {
        return SERVICE_NAME;
    }

    /**
     * Sends the bundle key, the type and the version on the device (0 for none). The listener gets
     * updateType, maxVersion, force, downloadUrl and buzMd5.
     */
    public void requestUpdateInfo(String bundleId, int type, int version, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) throws BundleUpdateException {
        // Checked before any request is built, so an empty key fails at once with code 3 and no
        // query is sent.
        if (TextUtils.isEmpty(bundleId)) {
            throw new BundleUpdateException(3);
        }
        try {
            JSONObject params = createParams();
            params.put("pkgName", bundleId);
            params.put("type", type);
            params.put("version", version);
            // The URL and the encoded body come from the base controller, with the page's fields
            // added to the parameters createParams starts with.
            requestQueue.add(new JsonResultRequest(getUrl(1), encodeParams(params), listener, errorListener));
        } catch (JSONException e) {
            // A JSON failure while filling the parameters becomes code 4, carrying the JSON
            // message.
            throw new BundleUpdateException(e.getMessage(), 4);
        }
    }

    /**
     * Downloads the bundle at url; the listener gets its bytes.
     */
    public void downloadBundle(Context context, String url, String bundleId, Response.Listener<byte[]> listener,
            Response.ErrorListener errorListener) {
        Request<byte[]> request = new BundleRequest(url, listener, errorListener);
        // Tagging with the bundle key lets pending downloads of one bundle be cancelled together
        // through the queue's cancelAll.
        request.setTag(bundleId);
        // With caching off, each download is fetched from the network rather than served from
        // Volley's cache.
        request.setShouldCache(false);
        // Sets a 30000 ms initial timeout with up to 2 retries, each retry growing the timeout by
        // Volley's default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        HttpRequestFactory.getRequestQueue(context).add(request);
    }

    /**
     * A GET whose answer is handed over as raw bytes.
     */
    private static class BundleRequest extends Request<byte[]> {

        private final Response.Listener<byte[]> listener;

        BundleRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            this.listener = listener;
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            // The whole body is passed on untouched. The cache entry only fills the success
            // response and goes unused, since caching is off for these requests.
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(byte[] response) {
            listener.onResponse(response);
        }
    }
}
