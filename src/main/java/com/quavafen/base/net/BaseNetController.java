/*
 * Gives each backend controller the application context, a shared Volley queue and the means to
 * build requests. getUrl joins the base address, the subclass's service name and a function id.
 * createParams starts every body with the phead header from getPheadJson, and encodeParams yields
 * the final body. release drops the context and the listener when the controller is done.
 */
package com.quavafen.base.net;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.quavafen.account.net.AccountManager;
import com.quavafen.constants.config.AppStartConfig;
import com.quavafen.net.util.NetworkUtils;
import com.quavafen.quavafen.AppConfig;
import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.utils.ChannelUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the backend controllers. A request goes to {base}{service}/common?funid=N, where the
 * subclass names the service; its body is the common params (the "phead" device header) plus the
 * request's own fields.
 */
public abstract class BaseNetController {

    /**
     * Called back by controllers that report a parsed result instead of the raw response.
     */
    public interface ResultListener {
        void onSuccess(Object... objs);

        void onFail();
    }

    /**
     * The application context, set before any subclass constructor runs.
     */
    protected Context context;

    /**
     * The shared request queue; subclasses may replace it with one of their own.
     */
    protected RequestQueue requestQueue;

    protected ResultListener resultListener;

    public BaseNetController() {
        context = QuavafenApplication.getContext();
        // The shared queue from HttpRequestFactory, so every controller built this way uses the
        // same one.
        requestQueue = HttpRequestFactory.getRequestQueue(context);
    }

    /**
     * The service path prefix, such as "user_service". Null for a controller that is given full
     * URLs and never builds one from a function id.
     */
    protected abstract String getServiceName();

    protected String getUrl(int funId) {
        String service = getServiceName();
        // For service user_service and funId 3, the part after the base address is
        // user_service/common?funid=3. A null service gives common?funid=3 directly.
        return getBaseUrl() + (service != null ? service + "/" : "") + "common?funid=" + funId;
    }

    /**
     * A new params object holding the common fields; callers put their own fields into it.
     */
    protected JSONObject createParams() {
        JSONObject params = new JSONObject();
        try {
            // phead is built afresh on every call, so a token set after sign-in reaches the next
            // request.
            params.put("phead", getPheadJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * The request body for the given params. Null params send the common fields alone.
     */
    protected JSONObject encodeParams(JSONObject params) {
        // Params from createParams already hold phead. Params built any other way are sent as they
        // are.
        return params != null ? params : createParams();
    }

    /**
     * Drops the context and the result listener. The queue is left to the subclass, which may
     * still cancel its pending requests on it.
     */
    public void release() {
        context = null;
        resultListener = null;
    }

    public static String getBaseUrl() {
        return ServerConfig.getBaseUrl();
    }

    /**
     * The device and app header: product, version, channel, device, city, network and, when
     * signed in, the session token.
     */
    public static JSONObject getPheadJson() {
        JSONObject phead = new JSONObject();
        try {
            phead.put("prdid", AppConfig.CHANNEL);
            phead.put("cversion", AppConfig.VERSION_CODE);
            phead.put("cversionname", AppConfig.VERSION_NAME);
            phead.put("channel", ChannelUtils.channel);
            phead.put("platform", "android");
            phead.put("sysversion", Build.VERSION.RELEASE);
            phead.put("phone_model", Build.MODEL);
            // Device id, city and network need a context. Without one they are left out, and the
            // rest of the header is still sent.
            Context context = QuavafenApplication.getContext();
            if (context != null) {
                phead.put("phoneid", Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID));
                phead.put("cityid", AppStartConfig.getInstance(context).getCityCode());
                phead.put("net", NetworkUtils.getNetworkType(context));
            }
            // access_token is added only for a non-empty token, so a signed-out request carries no
            // token field at all.
            String token = AccountManager.getInstance().getToken();
            if (!TextUtils.isEmpty(token)) {
                phead.put("access_token", token);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return phead;
    }
}
