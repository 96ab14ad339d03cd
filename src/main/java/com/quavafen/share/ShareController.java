/*
 * Reports finished shares to the share service and requests share callback URLs. onShared stores a
 * share id in SharedPreferences before sending it, and a successful answer removes it. An id
 * therefore stays pending until the server accepts it, and uploadPendingShares sends every stored
 * id again. One instance is bound to the application context, and the pending set is read, changed
 * and written back under its lock.
 */
package com.quavafen.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.debug.log.AppLog;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.carlife.net.ServiceRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Tells the server about shares. A share with an id is counted by the share service (funid 2); an id
 * whose report fails is kept and sent again by uploadPendingShares (when the main screen starts).
 * A share with a callback URL calls that URL once.
 */
public class ShareController extends BaseNetController {

    private static final int FUNID_SHARED = 2;
    private static final String PREFS_NAME = "share_pending";
    private static final String KEY_PENDING_IDS = "pending_ids";

    private static ShareController instance;

    private ShareController(Context context) {
        super();
        if (context != null) {
            // Only the application context is kept, so the singleton holds no reference to an
            // activity.
            this.context = context.getApplicationContext();
        }
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static synchronized ShareController getInstance(Context context) {
        if (instance == null) {
            instance = new ShareController(context);
        }
        return instance;
    }

    @Override
    protected String getServiceName() {
        return "share";
    }

    public void requestShareCallback(String callbackUrl) {
        if (!TextUtils.isEmpty(callbackUrl)) {
            // The URL is requested as given, and its answer is not checked here.
            ServiceRequestHelper.getInstance().requestUrl(callbackUrl);
        }
    }

    public void onShared(String shareId) {
        if (TextUtils.isEmpty(shareId)) {
            return;
        }
        // The id is stored before the request, so a report lost in flight is sent again by the
        // next uploadPendingShares.
        addPending(shareId);
        report(shareId);
    }

    public void uploadPendingShares() {
        // getPending returns a copy, so ids removed by answers do not change the set being looped
        // over.
        for (String shareId : getPending()) {
            report(shareId);
        }
    }

    private void report(final String shareId) {
        try {
            JSONObject params = createParams();
            params.put("shareid", shareId);
            requestQueue.add(new JsonResultRequest(getUrl(FUNID_SHARED), encodeParams(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Any successful answer clears the id, while an error leaves it
                            // pending for the next upload.
                            removePending(shareId);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppLog.log(error);
                        }
                    }));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private synchronized Set<String> getPending() {
        // The set is copied because the one getStringSet returns must not be changed in place.
        // Passing a new set is also what makes putStringSet store the change.
        return new HashSet<String>(prefs().getStringSet(KEY_PENDING_IDS, new HashSet<String>()));
    }

    private synchronized void addPending(String shareId) {
        Set<String> ids = getPending();
        ids.add(shareId);
        // apply writes to disk in the background, but the next getPending already sees the change.
        prefs().edit().putStringSet(KEY_PENDING_IDS, ids).apply();
    }

    private synchronized void removePending(String shareId) {
        Set<String> ids = getPending();
        // Nothing is written when the id was not pending, for example on a second answer for the
        // same id.
        if (ids.remove(shareId)) {
            prefs().edit().putStringSet(KEY_PENDING_IDS, ids).apply();
        }
    }
}
