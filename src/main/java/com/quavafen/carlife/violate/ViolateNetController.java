/*
 * Builds and queues the violation service's requests as a singleton on top of ViolateNetService.
 * requestMainData fetches the main car list and requestCarDetail fetches the data for one car id.
 * Each posts encoded parameters to the endpoint that getUrl gives for its service code. Responses
 * and errors go straight to the caller's Volley listeners, and destroy clears the inherited
 * context, queue and listener and drops the instance.
 */
package com.quavafen.carlife.violate;

import com.android.volley.Response;
import com.quavafen.account.net.AccountManager;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.carlife.violate.data.CarDbManager;
import com.quavafen.carlife.violate.data.CarInfo;
import com.quavafen.carlife.violate.data.ViolateDataConverter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ViolateNetController extends ViolateNetService {

    private static ViolateNetController instance = null;

    private final boolean useCache = false;

    private final String tag = "ViolateMainNetControler";

    private ViolateNetController() {

    }

    public synchronized static ViolateNetController getInstance() {
        if (instance == null) {
            instance = new ViolateNetController();
        }
        return instance;
    }

    public void requestMainData(Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener) {
        String url = getUrl(ViolateConstants.ViolateCodes.CODE_2);
        JSONObject request = createParams();

        // Locally stored cars are added under cars only when the user is logged out. A logged-in
        // refresh uploads them separately through CarManager.
        if (!AccountManager.getInstance().isLoggedIn()) {
            ArrayList<CarInfo> carInfos = CarDbManager.getInstance(context).getAllCars();
            if (carInfos != null && !carInfos.isEmpty()) {
                try {
                    request.put("cars", ViolateDataConverter.carsToJson(carInfos));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        requestQueue.add(new JsonResultRequest(url, encodeParams(request), listener,
                errorListener));
    }

    public void requestCarDetail(long carId,
                                 Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener) {
        JSONObject request = createParams();
        try {
            request.put("carid", carId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestQueue.add(new JsonResultRequest(
                getUrl(ViolateConstants.ViolateCodes.CODE_35),
                encodeParams(request), listener,
                errorListener));
    }

    /**
     * Nulls the inherited fields. After this, requests on this object have no queue, so they must
     * go through a new instance.
     */
    public void clear() {
        context = null;
        requestQueue = null;
        resultListener = null;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.clear();
            instance = null;
        }
    }

}
