/*
 * Callback for plate-prefix lookups, receiving a city name and response, or an error text.
 */
package com.quavafen.carlife.violate.carmanage;

import org.json.JSONObject;

/**
 * 车辆前缀监听器
 */
public interface CarPrefixListener {
	public void onSuccess(String cityName, JSONObject data);
	public void onError(String message);
}
