/*
 * Singleton that loads a car's violation detail from the local cache or the network and delivers
 * the result as Handler messages whose obj is a map with string keys. A network response is cached
 * under a key from cacheKey together with the user's token, and when a handler is set its records
 * replace the car's rows in CarDbManager and the message goes both to the handler and through
 * ViolateController. setHandler registers one Handler with ViolateController, OrderMessageCenter
 * and PayManager and unregisters the previous one, and release and clearInstance undo this and
 * drop the shared ViolateDetailRequester. Error reports, car-model submission and a preference
 * flag for the first-free-query tips use the same message route.
 */
package com.quavafen.carlife.violate.detail;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.debug.log.AppLog;
import com.quavafen.account.net.AccountManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.cache.CacheStore;
import com.quavafen.carlife.violate.controller.ViolateController;
import com.quavafen.carlife.violate.data.CarDbManager;
import com.quavafen.carlife.violate.data.CarInfo;
import com.quavafen.carlife.violate.data.ViolateDataConverter;
import com.quavafen.carlife.violate.data.WeiZhangInfo;
import com.quavafen.mine.order.record.OrderPayRecordController;
import com.quavafen.mine.order.message.OrderMessageCenter;
import com.quavafen.pay.PayManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : violate detail View controller.
 * 
 */
public class ViolateDetailManager {

    /**
     * Context from the first getInstance call, used for cache, database, preference and PayManager
     * access and set to null by release.
     */
    private Context context;
    /**
     * Receiver of result messages; while it is null, results are dropped and loadCachedDetail
     * returns at once.
     */
    private Handler handler;
    private static ViolateDetailManager instance = null;
    private ViolateDetailRequester detailRequester;

    private ViolateDetailManager(Context context) {
        this.context = context;
        detailRequester = ViolateDetailRequester.getInstance();
    }

    /**
     * Synchronized lazy creation; the context passed on later calls is ignored until clearInstance
     * resets the instance.
     */
    public synchronized static ViolateDetailManager getInstance(Context context) {
        if (instance == null) {
            instance = new ViolateDetailManager(context);
        }
        return instance;
    }

    /**
     * load data from cache.
     * 
     * @param carInfo
     */
    public void loadCachedDetail(final CarInfo carInfo) {
        // Token is read on the calling thread, so the cache lookup uses the account that was
        // current when the load was requested.
        final String userToken = AccountManager.getInstance().getToken();
        new Thread() {
            @Override
            public void run() {
                try {
                    // handler is read again before each send because setHandler or release can
                    // replace it while this thread runs.
                    if (handler == null) {
                        return;
                    }
                    // Same key that fetchDetail writes, built from the car's selected flag and
                    // record id.
                    String cacheKey = cacheKey("key_violate_detail_data_cache_prefix_", carInfo);
                    // A null result leads to message 33004; a hit leads to 33003 carrying the
                    // parsed map.
                    JSONObject response = CacheStore.getCache(context, cacheKey, userToken);
                    boolean isSuc = false;
                    if (response != null) {
                        isSuc = true;
                        Message msg = new Message();
                        msg.what = 33003;
                        HashMap<String, Object> objs = new HashMap<String, Object>();
                        ArrayList<WeiZhangInfo> infos = ViolateDataConverter.parseWeiZhangs(response
                                .optJSONArray("weizhangs"));
                        objs.put("key_weizhanginfos_data", infos);
                        // Parsed records are also stored on carInfo, so the CarInfo in the map
                        // already holds them.
                        carInfo.setViolations(infos);
                        objs.put("key_carinfo_data", carInfo);
                        objs.put("key_updatetime",
                                Long.valueOf(response.optLong("updatetime", System.currentTimeMillis())));
                        objs.put("key_errorinfo",
                                ViolateDataConverter.parseError(response.optJSONObject("error")));
                        // key_weizhang_error_reason is put only for a non-empty question_list, so
                        // receivers must handle its absence.
                        JSONArray errList = response.optJSONArray("question_list");
                        if (errList != null && errList.length() > 0) {
                            ArrayList<String> errs = new ArrayList<String>();
                            for (int i = 0, size = errList.length(); i < size; ++i) {
                                errs.add(errList.optString(i));
                            }
                            objs.put("key_weizhang_error_reason", errs);
                        }
                        objs.put("key_weizhang_total_count", response.optString("violation_pv"));
                        objs.put("key_weizhang_total_people", response.optString("violation_uv"));
                        objs.put("key_weizhang_finish_list", ViolateDataConverter.parseStrings(response.optJSONArray("finish_list")));
                        objs.put("key_weizhang_gift_list", ViolateDataConverter.parseFeeItems(response.optJSONArray("campaign_list")));
                        objs.put("key_show_customer_service", Integer.valueOf(response.optInt("show_customer_service")));
                        msg.obj = objs;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                    }
                    if (!isSuc && handler != null) {
                        handler.sendEmptyMessage(33004);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(33004);
                    }
                }
            }
        }.start();
    }

    /**
     * request fetch car detail.
     * 
     * @param carInfo
     */
    public void requestDetail(final CarInfo carInfo) {
        // Plain request: fetchDetail with the free-fetch flag off, sent as again=0.
        fetchDetail(carInfo, false);
    }

    /**
     * fetch car detail.
     * 
     * @param carInfo
     * @param isFreeFetch
     */
    public void fetchDetail(final CarInfo carInfo, final boolean isFreeFetch) {
        try {
            // Token read before the request, so the response is cached for the account that asked
            // for it.
            final String userToken = AccountManager.getInstance().getToken();
            // Exceptions thrown while building or queueing the request are caught below and sent
            // as 33002 with no error object.
            detailRequester.fetchDetail(carInfo, isFreeFetch, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    AppLog.info(response.toString());
                    // updateTime is taken before caching and written into the response as
                    // updatetime, so the cached copy carries the time it arrived.
                    long updateTime = System.currentTimeMillis();
                    if (response != null) {
                        buildTipsObject(response);
                        try {
                            response.put("updatetime", updateTime);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        String cacheKey = cacheKey("key_violate_detail_data_cache_prefix_", carInfo);
                        // Caching runs even with no handler set; the database and message steps
                        // below run only with one.
                        CacheStore.saveCache(context, cacheKey, response, userToken);
                    }

                    if (handler != null) {
                        // Stores the refresh time under the car number through ViolateUpdateTimes.
                        ViolateUpdateTimes.saveUpdateTime(context, carInfo.getCarNum(), System.currentTimeMillis());
                        Message msg = new Message();
                        msg.what = 33001;
                        HashMap<String, Object> objs = new HashMap<String, Object>();
                        ArrayList<WeiZhangInfo> infos = ViolateDataConverter.parseWeiZhangs(response
                                .optJSONArray("weizhangs"));
                        objs.put("key_weizhanginfos_data", infos);

                        // write to database
                        CarDbManager dbManager = CarDbManager.getInstance(context);
                        // Rows for the car are deleted before the new ones are inserted, so
                        // records from earlier responses do not stay alongside the new ones.
                        dbManager.deleteWeiZhangsByCar(carInfo);
                        dbManager.insertWeiZhangs(infos, carInfo);

                        carInfo.setViolations(infos);
                        objs.put("key_carinfo_data", carInfo);
                        // The response was given updatetime above, so this reads back the same
                        // updateTime.
                        objs.put("key_updatetime", Long.valueOf(response.optLong("updatetime", updateTime)));
                        objs.put("key_errorinfo",
                                ViolateDataConverter.parseError(response.optJSONObject("error")));
                        JSONArray errList = response.optJSONArray("question_list");
                        if (errList != null && errList.length() > 0) {
                            ArrayList<String> errs = new ArrayList<String>();
                            for (int i = 0, size = errList.length(); i < size; ++i) {
                                errs.add(errList.optString(i));
                            }
                            objs.put("key_weizhang_error_reason", errs);
                        }
                        objs.put("key_weizhang_total_count", response.optString("violation_pv"));
                        objs.put("key_weizhang_total_people", response.optString("violation_uv"));
                        objs.put("key_weizhang_finish_list", ViolateDataConverter.parseStrings(response.optJSONArray("finish_list")));
                        objs.put("key_weizhang_gift_list", ViolateDataConverter.parseFeeItems(response.optJSONArray("campaign_list")));
                        objs.put("key_show_customer_service", Integer.valueOf(response.optInt("show_customer_service")));
                        // Three keys appear only in the network result: key_query_again,
                        // key_new_weizhang_num and key_empty_info, the last holding the tips
                        // object from buildTipsObject.
                        objs.put("key_query_again", Integer.valueOf(response.optInt("query_again")));
                        objs.put("key_new_weizhang_num", Integer.valueOf(response.optInt("new_weizhang_num")));
                        objs.put("key_empty_info", buildTipsObject(response));
                        msg.obj = objs;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                        // Besides the direct send, the message is routed through
                        // ViolateController.dispatch under its what value.
                        dispatchMessage(msg);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(final VolleyError error) {
                    AppLog.log(error);
                    if (handler != null) {
                        Message msg = new Message();
                        // The VolleyError travels as obj; the catch path below sends 33002 with no
                        // obj, so receivers must allow a null error.
                        msg.what = 33002;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (handler != null) {
                handler.sendEmptyMessage(33002);
            }
        }
    }
    
    /**
     * report error.
     * @param carInfo
     * @param errMsg
     * @param phone
     */
    public void reportError(final CarInfo carInfo, String errMsg, String phone) {
        // 35000 is sent before the request starts, then 35001 on success or 35002 on failure,
        // carrying the VolleyError as obj only from the error listener.
        try {
            if(handler != null){
                handler.sendEmptyMessage(35000);
            }
            detailRequester.reportError(carInfo, errMsg, phone, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject object) {
                    AppLog.info(object.toString());
                    if (handler != null) {
                        handler.sendEmptyMessage(35001);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    AppLog.log(error);
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = 35002;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (handler != null) {
                handler.sendEmptyMessage(35002);
            }
        }
    }
    
    /**
     * 批量查询一口价订单 状态
     * @param cars
     */
    public void queryOrders(ArrayList<Long> cars){
        // Delegates the batch status query to OrderPayRecordController, passing 14 as its second
        // argument.
        OrderPayRecordController.getInstance(context).queryOrders(cars, 14);
    }
    
    /**
     * can show the first query is free tips. 
     * @param context
     * @return
     */
    public boolean canShowFirstFreeTips(Context context){
        // Defaults to true when context is null or the flag has never been stored.
        boolean res = true;
        if(context != null){
            res = context.getSharedPreferences("sharedpreferences_violate_file_name", Context.MODE_PRIVATE).getBoolean("key_can_show_first_free_tips", true);
        }
        return res;
    }
    
    /**
     * set the tips state.
     * @param context
     * @param state
     */
    public void setCanShowFirstFreeTips(Context context, boolean state){
        if(context != null){
            SharedPreferences sp = context.getSharedPreferences("sharedpreferences_violate_file_name", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("key_can_show_first_free_tips", state);
            // commit writes synchronously, so the calling thread waits until the preference file
            // is saved.
            editor.commit();
        }
    }
    
    /**
     * submit car model. 
     * @param carInfo
     * @param carModel
     * @param modelImg
     * @param modelId
     */
    public void submitCarModel(final CarInfo carInfo, String carModel, String modelImg, long modelId){
        // One map holding the car is reused for the start, success and failure messages, and the
        // failure path adds key_error to it.
        final HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("key_carinfo_data", carInfo);
        // Start message 32000 with arg1 3 goes out through ViolateController before the request;
        // success sends 32001 with arg1 3, and failure sends 32002 with arg1 left at 0.
        notifyMessage(32000, 3, data);
        // Recreates the requester when release has set it to null.
        if(detailRequester == null){
            detailRequester = ViolateDetailRequester.getInstance();
        }
        detailRequester.submitCarModel(modelId, carInfo.getRecordId(), carModel, modelImg, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                
                notifyMessage(32001, 3, data);
            }
            
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = new Message();
                msg.what = 32002;
                data.put("key_error", error);
                msg.obj = data;
                dispatchMessage(msg);
            }
        });
    }

    /**
     * build the cache key from the selected status, the prefix and the car's record id.
     * 
     * @param key : preffix
     * @param car : car info
     * @return cache key
     */
    public String cacheKey(String key, CarInfo car) {
        // Example: a selected car with record id 42 and prefix "p_" gives "1p_42", and the same
        // car unselected gives "0p_42", so the two states never share a cache entry; car must be
        // non-null.
        String type = "0"; // not selected
        if (car.isSelected()) {
            type = "1";
        }
        String keyResult = type + key + car.getRecordId();
        return keyResult;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * set handler.
     * 
     * @param handler
     */
    public void setHandler(Handler handler) {
        // The old handler is removed from all three registries before the new one is added, so a
        // replaced handler stops receiving their messages; passing null only unregisters.
        ViolateController controller = ViolateController.getInstance();
        OrderMessageCenter messageCenter = OrderMessageCenter.getInstance();
        PayManager payManager = PayManager.getInstance(context);
        if (this.handler != null) {
            controller.removeHandler(this.handler);
            messageCenter.removeHandler(this.handler);
            payManager.removeHandler(this.handler);
        }
        this.handler = handler;
        if (this.handler != null) {
            // ViolateController and OrderMessageCenter register the handler per message id,
            // PayManager without an id.
            controller.addHandler(32000, this.handler);
            controller.addHandler(32001, this.handler);
            controller.addHandler(32002, this.handler);
            controller.addHandler(32003, this.handler);
            controller.addHandler(32004, this.handler);
            controller.addHandler(32005, this.handler);
            
            messageCenter.addHandler(45000, this.handler);
            messageCenter.addHandler(45001, this.handler);
            messageCenter.addHandler(45002, this.handler);
            payManager.addHandler(this.handler);
        }
    }

    public void notifyMessage(int msgId, int arg1, Object obj) {
        Message msg = new Message();
        msg.what = msgId;
        msg.arg1 = arg1;
        msg.obj = obj;
        dispatchMessage(msg);
    }

    public void dispatchMessage(Message msg) {
        if (msg != null) {
            // A null message is ignored; any other is routed by its what value.
            ViolateController.getInstance().dispatch(msg.what, msg);
        }
    }

    /**
     * release.
     */
    public void release() {
        // Unregisters the handler, clears the shared requester singleton and sets context to null,
        // leaving this object unable to make network or cache calls; clearInstance also drops the
        // singleton so the next getInstance builds a fresh one.
        detailRequester = null;
        ViolateController controller = ViolateController.getInstance();
        OrderMessageCenter messageCenter = OrderMessageCenter.getInstance();
        controller.removeHandler(handler);
        messageCenter.removeHandler(handler);
        PayManager payManager = PayManager.getInstance(context);
        payManager.removeHandler(handler);
        handler = null;
        ViolateDetailRequester.clearInstance();
        context = null;
    }

    /**
     * clear instance.
     */
    public synchronized static void clearInstance() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }
    
    public JSONObject buildTipsObject(JSONObject data){
        // Copies string fields of the response into a new object under new names, e.g.
        // no_weizhang_tips becomes no_violate_tips and click_tips1 becomes first_page_jump_title;
        // optString turns a missing field into an empty string, so every key is present.
        JSONObject tipsObj = new JSONObject();
        try{
            tipsObj.put("no_violate_tips", data.optString("no_weizhang_tips"));
            
            tipsObj.put("question_dialog_btn_content", data.optString("weizhang_vip_title"));
            tipsObj.put("question_dialog_content", data.optString("weizhang_vip_tips"));
            
            tipsObj.put("question_dialog_jump_url", data.optString("weizhang_vip_url"));
            
            tipsObj.put("first_page_jump_title", data.optString("click_tips1"));
            tipsObj.put("first_page_jump_url", data.optString("click_url1"));
            tipsObj.put("click_launch_url1", data.optString("click_launch_url1"));
            tipsObj.put("first_btn_bg", data.optString("click_img_url1"));
            
            tipsObj.put("second_page_jump_title", data.optString("click_tips2"));
            tipsObj.put("second_page_jump_url", data.optString("click_url2"));
            tipsObj.put("click_launch_url2", data.optString("click_launch_url2"));
            tipsObj.put("second_btn_bg", data.optString("click_img_url2"));
        }catch(JSONException e){
            e.printStackTrace();
        }
        return tipsObj;
    }
}
