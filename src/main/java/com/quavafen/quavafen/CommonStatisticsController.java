/*
 * Sends behaviour logs, client error reports and ad tracking hits to the server through the Volley
 * request queue of BaseNetController. Each log method builds its body from createParams, adds its
 * own fields, encodes it with encodeParams and queues a JsonResultRequest to a getUrl endpoint.
 * One lazily created instance shares two listeners, which only write the response or error to the
 * log when DebugSettings.isTestServerSupported() is true. The tracking methods post a given URL
 * with no body, and reportAdEvent picks an ad's impression or click URL.
 */
package com.quavafen.quavafen;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.carlife.bean.AdModelInfo;
import com.quavafen.utils.DebugSettings;

import java.util.List;

import org.json.JSONObject;

public class CommonStatisticsController extends BaseNetController {
    public static final String TAG = "CommonStaticsControler";
    private static CommonStatisticsController instance;

    /**
     * Results never reach callers: both listeners only log, and only when the test server is
     * supported, so a caller cannot tell whether an upload worked.
     */
    private Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (DebugSettings.isTestServerSupported()) {
                Log.e(TAG, response.toString());
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (DebugSettings.isTestServerSupported()) {
                Log.e(TAG, error.toString());
            }
        }
    };

    public static CommonStatisticsController getInstance() {
        if (instance == null) {
            synchronized (CommonStatisticsController.class) {
                if (instance == null) {
                    instance = new CommonStatisticsController();
                }
            }
        }
        return instance;
    }

    private CommonStatisticsController() {
        ;
    }

    @Override
    protected String getServiceName() {
        return "utils_service";
    }

    /**
     * 点击行为上传接口
     * @param page 事件页面
     * @param moduleId 具体模块ID
     */
    public void logClick(String page, String moduleId) {
        // Any JSON or queue failure is dropped silently, so a failed log never reaches the caller.
        try {
            // logClick, logView, logEvent and logPositionEvent all post to getUrl(24) and differ
            // only in log_type and the extra fields. For example, logClick sends the same body as
            // logPositionEvent("click", page, moduleId, position), minus the position field.
            String url = getUrl(24);
            JSONObject params = this.createParams();
            params.put("log_type", "click");
            params.put("page", page);
            params.put("ck_module", moduleId);
            requestQueue.add(new JsonResultRequest(url, encodeParams(params), successListener, errorListener));
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 展现行为上传接口
     * @param page 事件页面
     * @param moduleId 具体模块ID
     */
    public void logView(String page, String moduleId) {
        try {
            String url = getUrl(24);
            JSONObject params = this.createParams();
            params.put("log_type", "view");
            params.put("page", page);
            params.put("ck_module", moduleId);
            requestQueue.add(new JsonResultRequest(url, encodeParams(params), successListener, errorListener));
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 通用事件点击、展示上传接口
     * @param type 点击view click
     * @param page 事件页面
     * @param moduleId 具体模块ID
     * @param position 页面中位置
     * @param functionId 功能模块功能ID
     * @param contentId 功能模快细节ID
     */
    public void logEvent(String type, String page, String moduleId, int position, String functionId, String contentId) {
        try {
            String url = getUrl(24);
            JSONObject params = this.createParams();
            // type is sent exactly as given and is not checked, so a string other than "view" or
            // "click" reaches the server unchanged.
            params.put("log_type", type);
            params.put("page", page);
            params.put("ck_module", moduleId);
            // position is stored as a JSON number, not a string.
            params.put("position", position);
            params.put("functionid", functionId);
            params.put("contentid", contentId);
            requestQueue.add(new JsonResultRequest(url, encodeParams(params), successListener, errorListener));
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 列表页面点击和展现行为上传接口
     * @param type 点击type为click view 类型为view
     * @param page 事件页面
     * @param moduleId 具体模块ID
     * @param position 列表页中条目顺序位置
     */
    public void logPositionEvent(String type, String page, String moduleId, int position) {
        try {
            String url = getUrl(24);
            JSONObject params = this.createParams();
            params.put("log_type", type);
            params.put("page", page);
            params.put("ck_module", moduleId);
            params.put("position", position);
            requestQueue.add(new JsonResultRequest(url, encodeParams(params), successListener, errorListener));
        } catch (Exception e) {
            // Unlike the other log methods, a failure here is written to the error log instead of
            // being ignored.
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 客户端诊断上报
     * @param code 错误代码
     * @param errorUrl 错误url
     * @param msg 错误具体内容
     */
    public void logError(String code, String errorUrl, String msg) {
        try {
            // Diagnostics go to getUrl(29), a different endpoint from the behaviour logs, and
            // carry code, url and msg instead of log_type. The errorUrl argument is sent under
            // "url", while the local url is the endpoint.
            String url = getUrl(29);
            JSONObject params = this.createParams();
            params.put("code", code);
            params.put("url", errorUrl);
            params.put("msg", msg);
            requestQueue.add(new JsonResultRequest(url, encodeParams(params), successListener, errorListener));
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 后台静默提交一个url
     * @param url 需要提交的url
     */
    public void sendTrackingUrl(String url) {
        // Null or empty URLs are skipped. Others are queued with a null body, so the request
        // carries none of the createParams fields.
        if(!TextUtils.isEmpty(url)) {
            requestQueue.add(new JsonResultRequest(url, null, successListener, errorListener));
        }
    }

    /**
     * 后台静默提交多个url
     * @param urls 需要提交的url
     */
    public void sendTrackingUrls(List<String> urls) {
        // A null list is ignored, and sendTrackingUrl skips null or empty entries one by one, so
        // for ["a", "", null] only "a" is sent.
        if(urls != null) {
            for(String url:urls){
                sendTrackingUrl(url);
            }
        }
    }


    /**
     * 记录广告的点击和曝光行为
     *
     * @param info AdModelInfo 对象
     * @param exposure true 广告曝光，false 广告点击
     */
    public void reportAdEvent(AdModelInfo info, boolean exposure) {
        // exposure true sends getImpr_url and false sends getClick_url. A null info or an empty
        // URL sends nothing.
        if (info != null) {
            if (exposure) {
                //广告曝光
                sendTrackingUrl(info.getImpr_url());
            } else {
                //广告点击
                sendTrackingUrl(info.getClick_url());
            }
        }

    }
}
