/*
 * Loads the car list for the violation screen and broadcasts it to registered Android Handlers.
 * loadCache reads the last saved main response on a worker thread and sends it as MSG_LIST_EMPTY,
 * or sends MSG_LIST_RETRY when nothing usable is cached. refresh asks the server through
 * ViolateNetController and saves the answer as the new cache. When the user is logged in, it may
 * first upload locally stored cars, then sends MSG_LIST_LOADED or MSG_LIST_FAILED. fillMessage
 * turns a response into the HashMap placed in msg.obj, and the handlers list is the shared set of
 * receivers. The singleton lives until destroy releases it together with the net controller.
 */
package com.quavafen.carlife.violate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.debug.log.AppLog;
import com.quavafen.account.net.AccountManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.cache.CacheStore;
import com.quavafen.carlife.badge.BadgeInfo;
import com.quavafen.carlife.net.JsonParser;
import com.quavafen.carlife.violate.carmanage.CarManager;
import com.quavafen.carlife.violate.controller.ViolateController;
import com.quavafen.carlife.violate.data.CarDbManager;
import com.quavafen.carlife.violate.data.CarInfo;
import com.quavafen.carlife.violate.data.ViolateDataConverter;
import com.quavafen.gift.GiftDataRequester;
import com.quavafen.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViolateDataManager {

    private static final String TAG = ViolateDataManager.class.toString();
    /**
     * Single shared instance. getInstance keeps the Context from its first call only, so later
     * contexts are ignored until destroy clears the instance.
     */
    private static ViolateDataManager instance = null;
    private Context context;
    private ViolateNetController netController;

    /**
     * Receivers of list messages. addHandler also registers each one with ViolateController for
     * car and badge events, and removeHandler or release undo both registrations.
     */
    private ArrayList<Handler> handlers = new ArrayList<>();

    private ViolateDataManager(Context context) {
        this.context = context;
        netController = ViolateNetController.getInstance();
    }

    public synchronized static ViolateDataManager getInstance(
            Context context) {
        if (instance == null) {
            instance = new ViolateDataManager(context);
        }
        return instance;
    }

    /**
     * Runs the cache read off the calling thread. Results arrive only through the handlers, so a
     * caller must add a handler before calling.
     */
    public void loadCache() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // With no handler registered, the thread returns from run here and skips even
                    // the MSG_LIST_RETRY send below.
                    if (handlers.isEmpty()) {
                        return;
                    }

                    JSONObject cache = CacheStore.getCache(context,
                            ViolateConstants.ViolateCacheKeys.KEY_VIOLATE_MAIN_DATA_CACHE,
                            AccountManager.getInstance().getToken());

                    // A cached response is sent with isCache true, which leaves KEY_VIP_STATUS out
                    // of the data. The early return keeps the retry message from following it.
                    if (cache != null) {
                        Message msg = new Message();
                        msg.what = ViolateConstants.ViolateMessageCodes.MSG_LIST_EMPTY;
                        fillMessage(msg, cache, null, true);
                        sendToHandlers(msg);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 无缓存或异常时，通知重新请求
                sendEmptyToHandlers(ViolateConstants.ViolateMessageCodes.MSG_LIST_RETRY);
            }
        }.start();
    }

    /**
     * Sends a fresh copy to each handler because an Android Message cannot be queued twice.
     * copyFrom is shallow, so every copy shares the same obj map. The index loop with its
     * IndexOutOfBoundsException catch ends the broadcast if the list shrinks meanwhile.
     */
    private void sendToHandlers(Message msg) {
        try {
        	if(handlers != null) {
        		for (int i = 0; i < handlers.size(); i++) {
        			Message m = new Message();
        			m.copyFrom(msg);
        			handlers.get(i).sendMessage(m);
        		}
        	}
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Iterates a snapshot copy so that handlers added or removed while sending do not disturb the
     * loop.
     */
    private void sendEmptyToHandlers(int what) {
        for (Handler handler : new ArrayList<>(handlers)) {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * Does nothing after release, since netController is then null.
     */
    public void refresh() {
        if (netController != null) {
            netController.requestMainData(
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            AppLog.log(response);
                            // Saved before the handler check, so the cache is refreshed even when
                            // no one is listening.
                            CacheStore.saveCache(
                                    context,
                                    ViolateConstants.ViolateCacheKeys.KEY_VIOLATE_MAIN_DATA_CACHE,
                                    response,
                                    AccountManager.getInstance().getToken());

                            if (handlers.isEmpty()) {
                                return;
                            }

                            boolean flag = false;
                            // When the user is logged in and cars remain in the local table, those
                            // cars are uploaded first and the list is dispatched from the upload
                            // callbacks instead. flag records this so the dispatch below does not
                            // also run.
                            if (AccountManager.getInstance().isLoggedIn()) {
                                final CarDbManager carDbManager = CarDbManager.getInstance(context);
                                final ArrayList<CarInfo> cars = carDbManager.getAllCars();
                                if (cars != null && !cars.isEmpty()) {
                                    flag = true;
                                    CarManager.getInstance().uploadCarList(cars,
                                            new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(final JSONObject uploadResponse) {
                                                    AppLog.log(uploadResponse.toString());
                                                    // Cars returned by the upload become the list. If
                                                    // this list is null or empty, fillMessage falls back
                                                    // to the main response's cars plus the local table.
                                                    ArrayList<CarInfo> carInfos = ViolateDataConverter.parseCars(uploadResponse.optJSONArray("cars"));
                                                    if (carInfos != null && !carInfos.isEmpty()) {
                                                        LogUtils.error(TAG, "----------------" + carInfos.get(0).getBrand() + "-------------");
                                                    }
                                                    // The uploaded local cars are deleted before
                                                    // dispatching, so the fallback merge in fillMessage
                                                    // reads the local table after this call.
                                                    carDbManager.deleteCars(cars);
                                                    dispatchCarList(response, carInfos);
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    // On upload failure the local cars are kept, and the
                                                    // list is built from the main response merged with
                                                    // them.
                                                    AppLog.log(error);
                                                    dispatchCarList(response, null);
                                                }
                                            });
                                }
                            }

                            if (!flag) {
                                dispatchCarList(response, null);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppLog.log(error);

                            // Failure is broadcast with the VolleyError in obj and no data map.
                            Message m = new Message();
                            m.what = ViolateConstants.ViolateMessageCodes.MSG_LIST_FAILED;
                            m.obj = error;
                            sendToHandlers(m);
                        }
                    });
        }
    }

    /**
     * Wraps a server response, never the cache, as MSG_LIST_LOADED.
     */
    private void dispatchCarList(final JSONObject response, ArrayList<CarInfo> cars) {
        Message m = new Message();
        m.what = ViolateConstants.ViolateMessageCodes.MSG_LIST_LOADED;
        fillMessage(m, response, cars, false);
        sendToHandlers(m);
    }

    /**
     * Builds the HashMap for msg.obj from a response, which must not be null because its fields
     * are read without a check. Given no cars, it parses the response's cars array and appends
     * every car from the local table: 2 server cars and 1 local car give a list of 3, and with no
     * server array the local list alone is used. Absent JSON fields become empty strings, 0, or
     * whatever the parsers return for null.
     */
    private void fillMessage(Message msg, JSONObject response, ArrayList<CarInfo> cars, boolean isCache) {
        if (msg != null) {
            HashMap<String, Object> data = new HashMap<String, Object>();

            if (cars == null || cars.isEmpty()) {
                cars = ViolateDataConverter.parseCars(response.optJSONArray("cars"));
                ArrayList<CarInfo> carsLocal = CarDbManager.getInstance(context).getAllCars();
                if (carsLocal != null && !carsLocal.isEmpty()) {
                    if (cars != null){
                        cars.addAll(carsLocal);
                    } else {
                        cars = carsLocal;
                    }
                }
            }

            data.put(ViolateConstants.ViolateCacheKeys.KEY_CARINFOS_DATA, cars);
            data.put(ViolateConstants.ViolateCacheKeys.KEY_EMPTY_ADD_CAR_GIFT,
                    response.optString("bindText"));
            data.put(ViolateConstants.ViolateCacheKeys.KEY_SHOW_CUSTOMER_SERVICE,
                    response.optInt("show_customer_service"));
            data.put(ViolateConstants.ViolateCacheKeys.KEY_CAR_LIMIT,
                    response.optInt("car_limit"));

            JSONArray ServiceInfo = response.optJSONArray("ServiceInfo");
            JSONArray NotBindIcon = response.optJSONArray("NotBindIcon");

            data.put(ViolateConstants.ViolateCacheKeys.KEY_ICONS, JsonParser.parseServiceItems(ServiceInfo));
            data.put(ViolateConstants.ViolateCacheKeys.KEY_ICONS_EMPTY, JsonParser.parseServiceItems(NotBindIcon));

            // Badges from ServiceInfo come first, then those from NotBindIcon. The merged list is
            // always put, and is empty when neither array yields badges.
            ArrayList<BadgeInfo> badgeInfos = JsonParser.parseBadgeItems(ServiceInfo);
            ArrayList<BadgeInfo> badgeInfosEmpty = JsonParser.parseBadgeItems(NotBindIcon);
            ArrayList<BadgeInfo> badgeInfosAppend  = new ArrayList<>();
            if (badgeInfos != null && !badgeInfos.isEmpty()) {
                badgeInfosAppend.addAll(badgeInfos);
            }
            if (badgeInfosEmpty != null && !badgeInfosEmpty.isEmpty()) {
                badgeInfosAppend.addAll(badgeInfosEmpty);
            }
            data.put(ViolateConstants.ViolateCacheKeys.KEY_ICONS_BADGE, badgeInfosAppend);
            data.put(ViolateConstants.ViolateCacheKeys.KEY_VIOLATION_PV, (String)response.optString("violation_pv"));
            data.put(ViolateConstants.ViolateCacheKeys.KEY_VIOLATION_UV, (String)response.optString("violation_uv"));
            data.put(ViolateConstants.ViolateCacheKeys.KEY_VIOLATION_QUERY, (String)response.optString("violation_query"));
            data.put(ViolateConstants.ViolateCacheKeys.KEY_FINISH_LIST, ViolateDataConverter.parseStrings(response.optJSONArray("finish_list")));

            data.put(ViolateConstants.ViolateCacheKeys.KEY_ADINFOS_DATA,
                    GiftDataRequester.parseBannerList(response.optJSONArray("bannerlist")));

            // VIP status is added only for fresh responses. Cached data leaves the key absent, so
            // readers must handle a missing entry.
            if (!isCache) {
                data.put(ViolateConstants.ViolateCacheKeys.KEY_VIP_STATUS,
                        response.optInt("vip_status"));
            }

            msg.obj = data;
        }
    }

    public void addCar(CarInfo carInfo){
        CarManager.getInstance().uploadCar(ViolateConstants.ViolateTypeCodes.OP_ADD, carInfo);
    }

    public void removeCar(CarInfo carInfo){
        CarManager.getInstance().deleteCar(carInfo);
    }

    /**
     * 添加Handler处理消息.
     *
     */
    public void addHandler(Handler handler) {
        // Each non-null handler joins the local list and is registered with ViolateController for
        // seven codes: car added, updated, removed, bound, unbound, opened and badge loaded.
        // Adding the same handler twice puts it in the list twice, so it then gets each list
        // message twice.
        ViolateController controller = ViolateController.getInstance();

        if (handler != null) {
            handlers.add(handler);

            controller.addHandler(ViolateConstants.ViolateMessageCodes.MSG_CAR_ADDED,
                    handler);
            controller.addHandler(ViolateConstants.ViolateMessageCodes.MSG_CAR_UPDATED,
                    handler);
            controller.addHandler(ViolateConstants.ViolateMessageCodes.MSG_CAR_REMOVED,
                    handler);
            controller.addHandler(ViolateConstants.ViolateMessageCodes.MSG_CAR_BOUND,
                    handler);
            controller.addHandler(ViolateConstants.ViolateMessageCodes.MSG_CAR_UNBOUND,
                    handler);
            controller.addHandler(ViolateConstants.ViolateMessageCodes.MSG_CAR_OPENED,
                    handler);
            controller.addHandler(ViolateConstants.ViolateMessageCodes.MSG_BADGE_LOADED,
                    handler);
        }
    }

    /**
     * 移除Handler.
     *
     */
    public void removeHandler(Handler handler) {
        // Removes one occurrence from the local list, then unregisters the handler with
        // ViolateController.
        handlers.remove(handler);
        ViolateController.getInstance().removeHandler(handler);
    }

    /**
     * Unregisters every handler from ViolateController before clearing the list and destroying the
     * shared ViolateNetController. context and netController are nulled, so refresh then does
     * nothing and loadCache would pass a null context.
     */
    public void release() {
        context = null;
        netController = null;
        ViolateController controller = ViolateController.getInstance();
        for (Handler handler : handlers) {
            controller.removeHandler(handler);
        }
        handlers.clear();
        ViolateNetController.destroy();
    }

    /**
     * Releases the singleton and clears it, so the next getInstance builds a new manager with a
     * new net controller.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

}
