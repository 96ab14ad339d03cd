/*
 * Persists the last chosen service type as an int in the map_config preferences file.
 */
package com.quavafen.carlife.map.core;

import android.content.Context;
import android.content.SharedPreferences;

public class MapTabPreferences {
	private static final String PREFS_NAME = "map_config";
	private static final String KEY_LAST_SERVICE_TYPE = "last_service_type";

	public static int getLastServiceType(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFS_NAME, 0);
		// Returns -1 when no type has been saved yet.
		return settings.getInt(KEY_LAST_SERVICE_TYPE, -1);
	}

	public static void saveLastServiceType(Context context, int type) {
		SharedPreferences.Editor settings = context
				.getSharedPreferences(PREFS_NAME, 0).edit();
		settings.putInt(KEY_LAST_SERVICE_TYPE, type);
		// apply writes to disk in the background but updates the in-memory value at once, so an
		// immediate read sees it.
		settings.apply();
	}
}
