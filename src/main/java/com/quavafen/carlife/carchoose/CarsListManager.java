/*
 * Loads car list entries from the network through a lazily created singleton and keeps a server
 * timestamp between calls. fetchCars sends id, level and the last saved timestamp, parses the
 * reply's list into CarsListItemInfo objects, stores the reply's timestamp in memory and in
 * SharedPreferences, and answers through the callback with the same id and level. The cars field
 * is filled only by setCars and is released together with the singleton.
 */
package com.quavafen.carlife.carchoose;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.carlife.bean.CarsListItemInfo;
import com.quavafen.carlife.net.LiveServiceBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarsListManager extends LiveServiceBase {
	private static CarsListManager instance;
	private ArrayList<CarsListItemInfo> cars;
	private String cachedTimestamp;

	public interface CarsListCallback {
		public void onSuccess(long id, int level, ArrayList<CarsListItemInfo> cars);

		public void onError(long id, int level);
	}

	private CarsListManager() {
	}

	public static CarsListManager getInstance() {
		if (instance == null) {
			instance = new CarsListManager();
		}
		return instance;
	}

	/**
	 * Nothing is sent and no callback fires when the request queue is null or building the
	 * parameters throws; id and level are echoed to the callback so the caller can match replies
	 * to requests.
	 */
	public void fetchCars(final long id, final int level, final CarsListCallback callback) {
		String url = getUrl(17);
		try {
			JSONObject jsonParams = createParams();
			jsonParams.put("id", id);
			jsonParams.put("timestamp", getTimestamp());
			jsonParams.put("level", level);
			if (requestQueue != null) {
				requestQueue.add(new JsonResultRequest(url, encodeParams(jsonParams), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						JSONArray jarray = response.optJSONArray("list");
						// A reply without a list array triggers neither callback and leaves the
						// saved timestamp unchanged.
						if (jarray != null) {
							ArrayList<CarsListItemInfo> carsList = new ArrayList<CarsListItemInfo>();
							JSONObject jo = null;
							for (int i = 0; i < jarray.length(); i++) {
								jo = jarray.optJSONObject(i);
								if (jo != null) {
									CarsListItemInfo carsListItem = new CarsListItemInfo();
									carsListItem.parseJsonToObject(jo);
									carsList.add(carsListItem);
								}
							}
							// A missing timestamp is stored as "0", the same default getTimestamp
							// uses when nothing is saved.
							String timestamp = response.optString("timestamp", "0");
							saveTimestamp(timestamp);
							if (callback != null) {
								callback.onSuccess(id, level, carsList);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors go to the shared handler first, then to the callback.
						NetErrorHandler.handleError(context, error);
						if (callback != null) {
							callback.onError(id, level);
						}
					}
				}));
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<CarsListItemInfo> getCars() {
		return cars;
	}

	public void setCars(ArrayList<CarsListItemInfo> cars) {
		this.cars = cars;
	}

	/**
	 * Reads SharedPreferences only until a value is cached; without a context the result stays
	 * null and the next call tries again.
	 */
	private String getTimestamp() {
		String timestamp;
		if (cachedTimestamp != null) {
			timestamp = cachedTimestamp;
		} else {
			if (context != null) {
				cachedTimestamp = context.getSharedPreferences("cars_list", Context.MODE_PRIVATE).getString(
						"cars_list_time_stamp", "0");
			}
			timestamp = cachedTimestamp;
		}
		return timestamp;
	}

	/**
	 * commit writes synchronously, so the timestamp is on disk before the success callback runs.
	 */
	private void saveTimestamp(String timestamp) {
		cachedTimestamp = timestamp;
		if (context != null) {
			context.getSharedPreferences("cars_list", Context.MODE_PRIVATE).edit()
					.putString("cars_list_time_stamp", timestamp).commit();
		}
	}

	/**
	 * Drops the request queue and result listener and empties the cars list, which also empties
	 * the list handed to setCars.
	 */
	private void clear() {
		requestQueue = null;
		resultListener = null;
		if (cars != null) {
			cars.clear();
			cars = null;
		}
	}

	/**
	 * After this, the next getInstance call builds a fresh manager.
	 */
	public static void releaseInstance() {
		if (instance != null) {
			instance.clear();
			instance = null;
		}
	}
}
