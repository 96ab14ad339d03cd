/*
 * Connects the violation data to a JavaScript page in a WebView. The constructor registers one
 * Handler with ViolateDataManager, and setJsCallback stores the page's callback and loads the
 * cache. List messages then push the whole car list to that callback. When
 * setListenerEnabled(true) is set, car messages call onViolateCarListChange with an action code
 * and the car's JSON. Car changes also start a server refresh and post EventBus events. JavaScript
 * always runs through WebView.post, and release unregisters the handler.
 */
package com.quavafen.carlife.violate;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.debug.log.AppLog;
import com.quavafen.account.net.AccountManager;
import com.quavafen.carlife.violate.ViolateConstants.ViolateCacheKeys;
import com.quavafen.carlife.violate.ViolateConstants.ViolateMessageCodes;
import com.quavafen.carlife.violate.carmanage.CarManager;
import com.quavafen.carlife.violate.data.CarInfo;
import com.quavafen.carlife.violate.data.ErrorInfo;
import com.quavafen.carlife.violate.data.ViolateDataConverter;
import com.quavafen.carlife.violate.detail.ViolateUpdateTimes;
import com.quavafen.event.DefaultValueHolder;
import com.quavafen.event.EventCodeHolder;
import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.webview.util.JsCallFormatter;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViolateWebPresenter {

    /**
     * 通知车辆发生变化
     */
    private static final int ACTION_ADD = 1;
    /**
     * The page's action codes, passed as the first JS argument. handleCarAction maps CarManager's
     * operation in msg.arg1 (1 add, 2 delete, 3 update) to them.
     */
    private static final int ACTION_UPDATE = 2;
    private static final int ACTION_DELETE = 3;

    /**
     * 车辆列表发生变化
     */
    private static final String JS_CAR_LIST_CHANGE = "javascript:onViolateCarListChange()";

    /**
     * 网络/数据处理
     */
    private ViolateDataManager dataManager;
    private CarManager carManager;

    /**
     * JavaScript回调接口
     */
    private String jsCallback;
    /**
     * Held weakly so the presenter does not keep the page alive. Once the page is collected,
     * getWebView returns null and both JavaScript pushes are skipped.
     */
    private WeakReference<WebView> webViewRef;

    /**
     * 处理数据更新和状态刷新
     */
    private Handler handler;

    /**
     * 是否通知页面车辆变更
     */
    private boolean listenerEnabled = false;
    private boolean destroyed = false;

    /**
     * 读取缓存后需要再发起数据请求
     */
    protected boolean pendingRefresh = false;

    /**
     * Must run on a thread with a Looper, because the no-argument Handler constructor binds to the
     * current thread's Looper.
     */
    public ViolateWebPresenter(WebView webView) {
        webViewRef = new WeakReference<>(webView);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (destroyed) {
                    return;
                }

                switch (msg.what) {
                    // Two codes outside ViolateMessageCodes that simply start a server refresh.
                    case 11001:
                    case 11010:
                        refreshData();
                        break;

                    case ViolateMessageCodes.MSG_LIST_LOADED:
                        pushCarList(extractCarList(msg));
                        break;

                    case ViolateMessageCodes.MSG_LIST_FAILED:
                        pushCarList((ArrayList<CarInfo>) null);
                        break;

                    // Cached data is shown at once. Then, if setJsCallback asked for it, fresh
                    // data is fetched, and its MSG_LIST_LOADED replaces what was shown.
                    case ViolateMessageCodes.MSG_LIST_EMPTY:
                        pushCarList(extractCarList(msg));

                        if (pendingRefresh) {
                            pendingRefresh = false;
                            refreshData();
                        }
                        break;

                    // No usable cache, so the request goes straight to the server.
                    case ViolateMessageCodes.MSG_LIST_RETRY:
                        refreshData();
                        break;

                    case ViolateMessageCodes.MSG_CAR_UPDATED:
                        handleCarAction(msg);
                        break;

                    case ViolateMessageCodes.MSG_CAR_UNBOUND:
                        handleCarStatusChange(msg);
                        break;

                    case ViolateMessageCodes.MSG_BADGE_LOADED:
                        handleCarRemoved(msg);
                        break;

                    default:
                        break;
                }
            }
        };

        dataManager = ViolateDataManager.getInstance(QuavafenApplication.getContext());
        carManager = CarManager.getInstance();
        dataManager.addHandler(handler);
    }

    /**
     * Expects obj to be a HashMap holding the car under KEY_CARINFO_DATA and its record id as a
     * Long under KEY_CARINFO_ID_DATA. A missing or differently typed id leaves recordId at 0.
     */
    private void handleCarAction(Message msg) {
        // Traced: arg1 1 stays 1 (ACTION_ADD), 2 becomes 3 (ACTION_DELETE), and 3 becomes 2
        // (ACTION_UPDATE). Other values pass through and match no case below, though the refresh
        // still runs.
        int action = msg.arg1 == 2 ? ACTION_DELETE : msg.arg1 == 3 ? ACTION_UPDATE : msg.arg1;
        CarInfo carInfo = null;
        long recordId = 0;
        if (msg.obj != null && msg.obj instanceof HashMap) {
            HashMap<String, Object> data = (HashMap<String, Object>)msg.obj;

            Object obj = data.get(ViolateCacheKeys.KEY_CARINFO_DATA);
            if (obj instanceof CarInfo){
                carInfo = (CarInfo)obj;
            }

            obj = data.get(ViolateCacheKeys.KEY_CARINFO_ID_DATA);
            if (obj instanceof Long){
                recordId = (Long)obj;
            }
        }

        // Without a car, nothing is notified and no refresh starts.
        if (carInfo != null) {
            switch (action) {
                case ACTION_ADD:
                    carInfo.setRecordId(recordId);
                    notifyCarChange(ACTION_ADD, carInfo);
                    // Each action also posts an EventCodeHolder with its own code on the default
                    // EventBus.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new EventCodeHolder(2007, null));
                    break;

                case ACTION_UPDATE:
                    notifyCarChange(ACTION_UPDATE, carInfo);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new EventCodeHolder(2009, null));
                    break;

                case ACTION_DELETE:
                    notifyCarChange(ACTION_DELETE, carInfo);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new EventCodeHolder(2008, null));
                    break;

                default:
                    break;
            }

            // Any car message carrying a car reloads the list from the server, so the page's full
            // list follows the single-car notification.
            refreshData();
        }
    }

    /**
     * Here obj is cast straight to CarInfo rather than read from a map. arg1 values 4, 5 and 6 map
     * to add, delete and update. Any other value, or a null obj, skips the notification but still
     * pushes the list.
     */
    private void handleCarStatusChange(Message msg) {
        CarInfo carInfo = msg.obj != null ? ((CarInfo) msg.obj) : null;
        int action = carInfo != null ? msg.arg1 : 0;
        switch (action) {
            case 4:
                notifyCarChange(ACTION_ADD, carInfo);
                break;

            case 5:
                notifyCarChange(ACTION_DELETE, carInfo);
                break;

            case 6:
                notifyCarChange(ACTION_UPDATE, carInfo);
                break;

            default:
                break;
        }

        pushCarList(extractCarList(msg));
    }

    private void handleCarRemoved(Message msg) {
        if (msg.obj != null && msg.obj instanceof HashMap) {
            Object obj = ((HashMap<String, Object>)msg.obj).get(ViolateCacheKeys.KEY_CARINFO_DATA);
            CarInfo carInfo = null;
            if (obj instanceof CarInfo){
                carInfo = (CarInfo)obj;
            }

            if (carInfo != null) {
                notifyCarChange(ACTION_DELETE, carInfo);
            }
        }
    }

    /**
     * Gets the manager again if release cleared it.
     */
    private void refreshData() {
        if(dataManager == null){
            dataManager = ViolateDataManager.getInstance(QuavafenApplication.getContext());
        }
        dataManager.refresh();
    }

    /**
     * Copies the list but not its CarInfo objects, because every handler receives the same map in
     * obj. Returns null when obj is not a map or the entry is not a list.
     */
    private ArrayList<CarInfo> extractCarList(Message msg) {
        ArrayList<CarInfo> carInfos = null;
        if (msg.obj != null && msg.obj instanceof HashMap) {
            Object obj = ((HashMap<String, Object>) msg.obj).get(ViolateCacheKeys.KEY_CARINFOS_DATA);
            if (obj instanceof ArrayList) {
                carInfos = new ArrayList<>((ArrayList<CarInfo>) obj);
            }
        }
        return carInfos;
    }

    private WebView getWebView() {
        return webViewRef != null ? webViewRef.get() : null;
    }

    /**
     * An empty callback keeps the previous one and sets no pending refresh, yet the cache load
     * still runs. With a callback, the cached result is followed by one server refresh.
     */
    public void setJsCallback(String jsCallback) {
        AppLog.logTrace();

        if (!TextUtils.isEmpty(jsCallback)) {
            this.jsCallback = jsCallback;
            pendingRefresh = true;
        }
        dataManager.loadCache();
    }

    public void setListenerEnabled(boolean enabled) {
        listenerEnabled = enabled;
    }

    /**
     * With bSave false, a selected car is deleted first and then uploaded with operation 2. With
     * bSave true, a logged-out user's car is marked selected and saved locally before being
     * uploaded with ACTION_ADD, value 1.
     */
    public void saveCar(CarInfo carInfo, boolean bSave) {
        if (carInfo != null) {
            if (!bSave) {
                if (carInfo.isSelected()) {
                    carManager.deleteCar(carInfo);
                }
                carManager.uploadCar(2, carInfo); // CarManager's operations: 1 add, 2 delete, 3 update
            } else {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    carInfo.setSelected(true);
                    carManager.saveCar(carInfo);
                }
                carManager.uploadCar(ACTION_ADD, carInfo);
            }
        }
    }

    /**
     * Skipped without a callback or a live WebView. Update times are loaded and error infos
     * cleared on the calling thread. The JavaScript call itself is posted to the WebView, with an
     * empty string argument when the list cannot be serialized, and nothing is loaded if the
     * formatter returns null.
     */
    private void pushCarList(final ArrayList<CarInfo> carInfos) {
        AppLog.logTrace();
        if (!TextUtils.isEmpty(jsCallback)) {
            final WebView webView = getWebView();
            if (webView != null) {
                ViolateUpdateTimes.loadUpdateTimes(webView.getContext(), carInfos);
                ViolateUpdateTimes.clearErrorInfos(carInfos);

                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        JSONArray jsonArray = ViolateDataConverter.carsToJson(carInfos);
                        String url = JsCallFormatter.formatCall(jsCallback, jsonArray != null ? jsonArray.toString() : "");
                        if (url != null) {
                            webView.loadUrl(url);
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs only while listening is enabled. The car's error is cleared before serializing, so the
     * JSON carries no error. After the call, a refresh event goes out on EventBus.
     */
    private void notifyCarChange(final int action, final CarInfo carInfo) {
        AppLog.logTrace();
        if (listenerEnabled) {
            final WebView webView = getWebView();
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        carInfo.setError((ErrorInfo) null);
                        JSONObject jsonObject = ViolateDataConverter.carToJson(carInfo);
                        webView.loadUrl(JsCallFormatter.formatCallArgs(JS_CAR_LIST_CHANGE,
                                Integer.valueOf(action), jsonObject != null ? jsonObject.toString() : ""));
                        postRefreshEvent();
                    }
                });
            }
        }
    }

    /**
     * Unregisters the handler from ViolateDataManager and ViolateController and drops both
     * references. setJsCallback dereferences dataManager, so it must not be called afterwards.
     */
    public void release() {
        dataManager.removeHandler(handler);
        handler = null;
        dataManager = null;
    }

    /**
     * Unlike the car events, this posts a DefaultValueHolder rather than an EventCodeHolder.
     */
    private void postRefreshEvent() {
        DefaultValueHolder eventCodeHolder = new DefaultValueHolder();
        eventCodeHolder.setValue(DefaultValueHolder.DEFAULT_VALUE);
        org.greenrobot.eventbus.EventBus.getDefault().post(eventCodeHolder);
    }
}
