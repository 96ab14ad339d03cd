/*
 * Builds each report from the base controller's common params plus the package name under
 * "pkgname", encodes it and queues it. release nulls the queue, and after that reports are dropped
 * without a request.
 */
package com.quavafen.account.pointwall;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.JsonResultRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Point wall requests: reports that an app downloaded from the point wall was installed, so the
 * server credits its coins to the signed-in user.
 */
public class PointWallNetController extends BaseNetController {

    public static final int REQUEST_TYPE_INSTALL_REPORT = 12;

    private static final String KEY_PACKAGE_NAME = "pkgname";

    @Override
    protected String getServiceName() {
        return "miles_service";
    }

    /**
     * Sends the package name of the installed app. The answer is not read: the coins show up the
     * next time the user data is loaded.
     */
    public void reportInstall(String pkgName) {
        // Null after release, so reports stop here.
        if (requestQueue == null) {
            return;
        }
        String url = getUrl(REQUEST_TYPE_INSTALL_REPORT);
        try {
            JSONObject json = createParams();
            json.put(KEY_PACKAGE_NAME, pkgName);
            // Both listeners are empty, so success and network failure look the same to the
            // caller.
            requestQueue.add(new JsonResultRequest(url, encodeParams(json),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }));
        } catch (JSONException e) {
            // If building the params fails, nothing is sent and the report is lost.
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        super.release();
        // Nulled after the base release so that reportInstall sees no queue.
        requestQueue = null;
    }
}
