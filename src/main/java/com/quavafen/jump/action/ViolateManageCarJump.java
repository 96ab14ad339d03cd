/*
 * Opens the car-management screen and picks the car in one of three ways. A nonzero carId is
 * looked up in the cached main violation data first. If it is not there, the car is fetched from
 * the server, and the callbacks open the screen or show a toast. Otherwise an embedded carInfo
 * object is parsed, and with neither the screen opens with no car. back_directly, nextPage and
 * btnWord always come from the original JSON.
 */
package com.quavafen.jump.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quavafen.account.net.AccountManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.cache.CacheStore;
import com.quavafen.carlife.violate.ViolateNetController;
import com.quavafen.carlife.violate.carmanage.ViolateManageCarActivity;
import com.quavafen.carlife.violate.data.CarInfo;
import com.quavafen.carlife.violate.data.ViolateDataConverter;

import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName: ViolateManageCarJump
 */
public class ViolateManageCarJump implements JumpHandler {

    /**
     * Shared by all instances, created on first use by runOnMainThread and bound to the main
     * Looper.
     */
    private static Handler mainHandler;

    @Override
    public boolean jump(final Context context, final JSONObject json) {
        if (json != null) {
            // optLong gives 0 for a missing carId, and 0 means there is no id.
            Long recordId = json.optLong("carId");
            final JSONObject carInfoJson = json.optJSONObject("carInfo");
            // carId takes priority: when it is nonzero, a carInfo object in the same JSON is never
            // read.
            if (recordId != 0l) {
                CarInfo car = findCarById(context, recordId);
                if (car != null) {
                    openManageCarWithPage(context, car, json);
                } else {
                    // The fetch is asynchronous, so the outcome is handled only in these
                    // callbacks, after jump has already returned true.
                    ViolateNetController.getInstance().requestCarDetail(recordId, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // The car sits under the response's car field; when that field is
                            // missing, optJSONObject hands null to parseCar.
                            CarInfo car = ViolateDataConverter.parseCar(response.optJSONObject("car"));
                            if (car != null) {
                                openManageCarWithPage(context, car, json);
                            } else {
                                runOnMainThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "找不到车辆", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }, new Response.ErrorListener() {

                        // Any request failure shows the same toast as a response with no parseable
                        // car.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            runOnMainThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "找不到车辆", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                }
            } else if (carInfoJson != null) {
                CarInfo car = ViolateDataConverter.parseCar(carInfoJson);
                if (car != null) {
                    openManageCarWithPage(context, car, json);
                } else {
                    runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(context, "车辆信息有误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                openManageCarFromPage(context, json);
            }
        }
        // True is returned for a null JSON too, and before any network result, so callers cannot
        // tell whether a screen opened.
        return true;
    }

    public static void openManageCar(Context context, CarInfo car) {
        Intent intent = new Intent(context, ViolateManageCarActivity.class);
        intent.putExtra("key_carinfo_data", car);
        intent.putExtra("extra_index", 8);
        // NEW_TASK is added only when the context is not an Activity, because starting from an
        // Activity can stay in that Activity's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the screen with no car extra and always sets NEW_TASK, unlike the two variants that
     * carry a car.
     */
    public static void openManageCarFromPage(final Context context, final JSONObject json) {
        int backDirectly = json.optInt("back_directly", 0);
        String nextPage = json.optString("nextPage");
        String btnWord = json.optString("btnWord");

        Intent intent = new Intent(context, ViolateManageCarActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("back_directly", backDirectly);
        intent.putExtra("nextPage", nextPage);
        intent.putExtra("btnWord", btnWord);
        context.startActivity(intent);
    }

    /**
     * Combines openManageCar's car and flag handling with the page options read from json, which
     * must be non-null.
     */
    public static void openManageCarWithPage(Context context, CarInfo car, JSONObject json) {
        int backDirectly = json.optInt("back_directly", 0);
        String nextPage = json.optString("nextPage");
        String btnWord = json.optString("btnWord");

        Intent intent = new Intent(context, ViolateManageCarActivity.class);
        intent.putExtra("key_carinfo_data", car);
        intent.putExtra("extra_index", 8);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("back_directly", backDirectly);
        intent.putExtra("nextPage", nextPage);
        intent.putExtra("btnWord", btnWord);
        context.startActivity(intent);
    }

    /**
     * Reads the cached main data stored under the current account token. It returns null when
     * there is no cache or no car with a matching record id.
     */
    private static CarInfo findCarById(Context context, long id) {
        JSONObject cache = CacheStore.getCache(context, "key_violate_main_data_cache", AccountManager.getInstance().getToken());
        if (cache != null) {
            List<CarInfo> cars = ViolateDataConverter.parseCars(cache.optJSONArray("cars"));
            // The first match wins, so duplicate ids resolve to the earliest car in the cached
            // list.
            for (CarInfo car : cars) {
                if (car.getRecordId() == id) {
                    return car;
                }
            }
        }
        return null;
    }

    /**
     * Posts to the main thread instead of running directly, so the toast shows there even when
     * called from another thread.
     */
    private void runOnMainThread(Runnable run) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(run);
    }
}
