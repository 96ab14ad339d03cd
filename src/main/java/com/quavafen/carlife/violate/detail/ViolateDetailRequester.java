/*
 * Singleton that builds JSON post bodies for the violation service and queues them as
 * JsonResultRequest objects on the request queue inherited from ViolateNetService. Each method
 * picks an endpoint with getUrl, starts from createParams, adds its own fields and passes the
 * result of encodeParams along with the caller's listeners. release sets the inherited queue and
 * context to null, so after clearInstance a new instance must come from getInstance before
 * requests are sent again.
 */
package com.quavafen.carlife.violate.detail;

import com.debug.log.AppLog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.carlife.violate.ViolateNetService;
import com.quavafen.carlife.violate.data.CarInfo;
import com.quavafen.carlife.violate.data.ViolateDataConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * the net service of violate detail.
 * 
 */
public class ViolateDetailRequester extends ViolateNetService {

    static final String TAG = ViolateDetailRequester.class.toString();

    private static ViolateDetailRequester instance = null;

    private ViolateDetailRequester() {
    }

    public synchronized static ViolateDetailRequester getInstance() {
        if (instance == null) {
            instance = new ViolateDetailRequester();
        }
        return instance;
    }

    /**
     * fetch data.
     * 
     * @param car
     * @param listener
     * @param errorListener
     * @throws Exception
     */
    public void fetchDetail(CarInfo car, boolean isFreeFetch, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) throws Exception {
        String url = getUrl(3);
        AppLog.log(url);
        JSONObject postData = createParams();
        // A selected car, or one whose record id is 0, is sent in full as carinfo; any other car
        // is sent only by its id under carid.
        if (car.isSelected() || car.getRecordId() == 0L) {
            postData.put("carinfo", ViolateDataConverter.carToJson(car));
        } else {
            postData.put("carid", car.getRecordId());
        }
        // again is 1 for a free re-query and 0 otherwise.
        postData.put("again", isFreeFetch ? 1 : 0);
        requestQueue.add(new JsonResultRequest(url, encodeParams(postData), listener, errorListener));
    }

    /**
     * report error url.
     * 
     * @param carInfo
     * @param errMsg
     * @param phone
     * @param listener
     * @param error
     * @throws Exception
     */
    public void reportError(CarInfo carInfo, String errMsg, String phone, Response.Listener<JSONObject> listener,
            Response.ErrorListener error) throws Exception {
        String url = getUrl(25);
        AppLog.log(url);
        JSONObject postData = createParams();
        postData.put("err_msg", errMsg);
        // car_id is added only for an unselected car with a non-zero record id, the reverse of
        // fetchDetail's carinfo case; the plate, engine and shelf numbers and the phone are sent
        // in every case.
        if (!carInfo.isSelected() && carInfo.getRecordId() != 0L) {
            postData.put("car_id", carInfo.getRecordId());
        }
        postData.put("car_num", carInfo.getCarNum());
        postData.put("eng_num", carInfo.getEngineNum());
        postData.put("shelf_num", carInfo.getShelfNum());
        postData.put("phone", phone);
        requestQueue.add(new JsonResultRequest(url, encodeParams(postData), listener, error));
    }
    
    /**
     * submitCarModel.
     * 
     * @param modelId
     * @param carId
     * @param carModel
     * @param modelImg
     * @param listener
     * @param errorListener
     */
    public void submitCarModel(long modelId, long carId, String carModel, String modelImg,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = getUrl(75);
        AppLog.log(url);
        JSONObject postData = createParams();
        // A JSONException here is caught and printed, so nothing is queued and neither listener is
        // called.
        try {
            postData.put("carid", carId);
            postData.put("car_model", carModel);
            postData.put("model_img", modelImg);
            postData.put("model_id", modelId);
            requestQueue.add(new JsonResultRequest(url, encodeParams(postData), listener, errorListener));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the inherited queue and context to null; clearInstance calls this and then drops the
     * singleton.
     */
    public void release() {
        requestQueue = null;
        context = null;
    }

    public synchronized static void clearInstance() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }
    
    /**
     * fetch config.
     *
     * @param listener
     * @param error
     * @throws JSONException
     */
    public void fetchConfig(Response.Listener<JSONObject> listener, Response.ErrorListener error)
            throws JSONException{
        // Only the base parameters from createParams are posted.
        String url = getUrl(102);
        JSONObject postData = createParams();
        requestQueue.add(new JsonResultRequest(url, encodeParams(postData), listener, error));
    }
    
    /**
     * send statistics counts to server.
     */
    public void reportStatistics(){
        String url = getUrl(114);
        JSONObject postData = createParams();
        // Both listeners ignore the outcome, so the caller gets no result either way.
        requestQueue.add(new JsonResultRequest(url, encodeParams(postData), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                
            }
        }));
    }
}
