/*
 * Wraps the map SDK's offline-map object as a process-wide singleton that loads the offline city
 * list once, at construction. It registers a Wi-Fi state receiver. When Wi-Fi connects and the
 * auto-download setting is on, the receiver starts the current city's download and resumes pending
 * updates; when Wi-Fi drops, it pauses active downloads. City records are looked up by a substring
 * match on the name. SDK state callbacks are forwarded to registered listeners. release tears all
 * of this down, and releaseInstance also clears the singleton so the next getInstance builds a
 * fresh manager.
 */
package com.quavafen.carlife.map.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.quavafen.location.locator.LocationService;
import com.quavafen.setttings.SettingsManager;
import com.quavafen.quavafen.R;
import com.quavafen.net.util.NetworkUtils;

import java.util.ArrayList;

/**
 * map offline manager<br>
 * it offer get offline map resource
 * 
 */
public class OfflineMapManager implements MKOfflineMapListener {
	/**
	 * Receives the two values of each SDK offline-state callback, passed on unchanged by
	 * onGetOfflineMapState.
	 */
	public interface OfflineStateListener {
		/**
		 * 
		 * @param state
		 *            see {@link MKOfflineMap}
		 * @param param
		 *            state parameter
		 */
		public void onStateChanged(int state, int param);
	}

	private Context appContext;
	/**
	 * Set by getInstance and cleared by releaseInstance.
	 */
	private static OfflineMapManager instance = null;

	private MKOfflineMap offlineMap;
	/**
	 * Fetched once in the constructor and never refreshed. It is null after release, or if the SDK
	 * returned no list.
	 */
	private ArrayList<MKOLSearchRecord> offlineCities;
	private BroadcastReceiver networkReceiver;
	private ArrayList<OfflineStateListener> listeners;

	/**
	 * Because every failure is swallowed, a throw part way through leaves the later fields null.
	 * For example, if init throws, listeners stays null and addStateListener quietly does nothing.
	 * The application context is taken first so the receiver does not hold a shorter-lived
	 * context.
	 */
	private OfflineMapManager(Context context) {
		try {
			appContext = context.getApplicationContext();
			offlineMap = new MKOfflineMap();
			// Registers this object so the SDK calls onGetOfflineMapState.
			offlineMap.init(this);
			listeners = new ArrayList<OfflineMapManager.OfflineStateListener>();
			offlineCities = offlineMap.getOfflineCityList();
			registerNetworkReceiver();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The context is used only on the call that creates the instance; later calls ignore it.
	 */
	public static OfflineMapManager getInstance(Context context) {
		if (instance == null) {
			synchronized (OfflineMapManager.class) {
				if (instance == null) {
					instance = new OfflineMapManager(context);
				}
			}
		}
		return instance;
	}

	private void registerNetworkReceiver() {
		networkReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent == null) {
					return;
				}
				String action = intent.getAction();
				if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
					return;
				}
				Parcelable parcelable = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (parcelable == null) {
					return;
				}
				State state = ((NetworkInfo) parcelable).getState();
				// Only this state triggers downloads. Any other state is ignored unless it is one
				// of the two handled in the branch below.
				if (state == State.CONNECTED) {// network is lived
					SettingsManager settingsManager = SettingsManager
							.getInstance(appContext);
					// always auto download
					if (settingsManager.getSettings().getAutoDownOfflineMap()) {
						// start download before resume
						startDownloadCurrentCity();
						// startDownloadCurrentCity acts only when the city has no update entry
						// yet. This loop then restarts every unfinished or outdated entry,
						// including any just added.
						resumeAllUpdates();
					}
				} else if (state == State.DISCONNECTED
						|| state == State.UNKNOWN) {
					pauseDownloads();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// Registered on the application context. It stays active until release unregisters it.
		appContext.registerReceiver(networkReceiver, filter);
	}

	public MKOfflineMap getOfflineMap() {
		return offlineMap;
	}

	public MKOLSearchRecord findCurrentCityRecord() {
		LocationService service = LocationService.getInstance(appContext);
		// Uses the located city's name as a substring query into the loaded list.
		MKOLSearchRecord data = findCityRecord(service.getCurrentCity().name);
		return data;
	}

	/**
	 * Scans the list in order and returns the first match. For a record with child cities, only
	 * the children are compared and the parent's own name is skipped. Because the match is a
	 * substring test, a query of "Shanghai" also matches a record named "Shanghai City".
	 */
	public MKOLSearchRecord findCityRecord(String cityName) {
		if(offlineCities == null){
			return null;
		}
		for (MKOLSearchRecord last : offlineCities) {
			if (last.childCities != null) {
				for (MKOLSearchRecord child : last.childCities) {
					if (child.cityName.contains(cityName)) {
						return child;
					}
				}
			} else if (last.cityName.contains(cityName)) {
				return last;
			}
		}
		return null;
	}

	public void autoDownloadIfNeeded() {
		SettingsManager settingsManager = SettingsManager
				.getInstance(appContext);
		// Unlike the receiver, this checks the current network directly, so it can be called at
		// startup.
		if (settingsManager.getSettings().getAutoDownOfflineMap()
				&& NetworkUtils.isWifi(appContext)) {
			startDownloadCurrentCity();
		}
	}

	/**
	 * resume all offline map
	 */
	private void resumeAllUpdates() {
		ArrayList<MKOLUpdateElement> updateInfos = offlineMap
				.getAllUpdateInfo();
		if (updateInfos == null) {
			return;
		}
		// An outdated entry is removed and then started again, so it downloads from scratch. An
		// unfinished entry is simply restarted.
		for (MKOLUpdateElement element : updateInfos) {
			// 4: finished
			if (element.status != 4 || element.update) {
				if (element.update) {
					offlineMap.remove(element.cityID);
				}
				offlineMap.start(element.cityID);
			}
		}
	}

	/**
	 * start download current city offline map
	 */
	public void startDownloadCurrentCity() {
		MKOLSearchRecord info = findCurrentCityRecord();
		// Skips the city if any update entry already exists, whatever its status, so a paused
		// entry is left to resumeAllUpdates.
		if (info != null && !hasUpdateElement(info.cityID)) {
			offlineMap.start(info.cityID);
		}
	}

	public void pauseDownloads() {
		ArrayList<MKOLUpdateElement> updateInfos = offlineMap
				.getAllUpdateInfo();
		if (updateInfos == null) {
			return;
		}
		for (MKOLUpdateElement element : updateInfos) {
			// 1: downloading
			if (element.status == 1) {
				offlineMap.pause(element.cityID);
			}
		}
	}

	/**
	 * Keeps scanning after a match, so with duplicate city IDs the last entry wins.
	 * hasUpdateElement stops at the first match instead.
	 */
	public MKOLUpdateElement findUpdateElement(int cityID) {
		MKOLUpdateElement element = null;
		ArrayList<MKOLUpdateElement> updateInfos = offlineMap
				.getAllUpdateInfo();
		if (updateInfos != null) {
			for (MKOLUpdateElement last : updateInfos) {
				if (last.cityID == cityID) {
					element = last;
				}
			}
		}
		return element;
	}

	public boolean hasUpdateElement(int cityID) {
		boolean has = false;
		ArrayList<MKOLUpdateElement> updateInfos = offlineMap
				.getAllUpdateInfo();
		if (updateInfos != null) {
			for (MKOLUpdateElement last : updateInfos) {
				if (last.cityID == cityID) {
					has = true;
					break;
				}
			}
		}
		return has;
	}

	/**
	 * Destroys the SDK object and drops the city list and listeners. It also unregisters the
	 * receiver, so Wi-Fi changes stop driving downloads. The singleton reference itself is kept;
	 * only releaseInstance clears it.
	 */
	public void release() {
		if (offlineMap != null) {
			offlineMap.destroy();
			offlineMap = null;
		}

		if (offlineCities != null) {
			offlineCities.clear();
			offlineCities = null;
		}

		if (listeners != null) {
			listeners.clear();
			listeners = null;
		}

		if (networkReceiver != null) {
			appContext.unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
	}

	public static void releaseInstance() {
		if (instance != null) {
			instance.release();
			instance = null;
		}
	}

	public void addStateListener(OfflineStateListener listener) {
		if (listeners != null) {
			listeners.add(listener);
		}
	}

	public void removeStateListener(OfflineStateListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * Returns null for codes outside 1 to 9, and codes 5 to 9 all give the error text. The
	 * percentage is appended only for downloading and suspended; for example, status 1 with ratio
	 * 42 gives the downloading text followed by "(42%)".
	 */
	public String getStateText(int updateStatus, int ratio) {
		String text = null;
		switch (updateStatus) {
		case 1: // downloading
			text = appContext.getString(R.string.map_offline_downstate_downloading)
					+ "(" + ratio + "%)";
			break;
		case 2: // waiting
			text = appContext.getString(R.string.map_offline_downstate_waiting);
			break;
		case 3: // suspended
			text = appContext.getString(R.string.map_offline_downstate_suspended)
					+ "(" + ratio + "%)";
			break;
		case 4: // finished
			text = appContext.getString(R.string.map_offline_downstate_finished);
			break;
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			text = appContext.getString(R.string.map_offline_downstate_error);
			break;
		default:
			break;
		}
		return text;
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		if (listeners != null) {
			for (OfflineStateListener listener : listeners) {
				listener.onStateChanged(type, state);
			}
		}
	}

}
