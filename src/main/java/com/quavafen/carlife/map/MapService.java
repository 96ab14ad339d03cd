/*
 * Does all its work in onStartCommand and refuses binding, so every start just asks the offline
 * map manager to check for an automatic download.
 */
package com.quavafen.carlife.map;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quavafen.carlife.map.offline.OfflineMapManager;

/**
 * Started by the map screens when they open. It brings up the offline map manager of the map's
 * process, which downloads the current city's offline map when the settings allow automatic
 * downloads and Wi-Fi is connected, and then keeps following Wi-Fi to resume or pause the
 * downloads.
 */
public class MapService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		OfflineMapManager.getInstance(getApplicationContext()).autoDownloadIfNeeded();
		// If its process is killed, the system does not recreate the service unless new start
		// requests are pending.
		return START_NOT_STICKY;
	}
}
