/*
 * Tracks activities in one lazily created shared list: callers register and unregister activities
 * and ask whether any remain.
 */
package com.quavafen.carlife.map.core;

import android.app.Activity;

import java.util.ArrayList;

public class MapSessionManager {
	private static MapSessionManager instance;
	private ArrayList<Activity> activities;

	private MapSessionManager() {
		activities = new ArrayList<Activity>();
	}

	public static MapSessionManager getInstance() {
		if (null == instance) {
			synchronized (MapSessionManager.class) {
				if (null == instance) {
					instance = new MapSessionManager();
				}
			}
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		// Removes one matching entry, so an activity added twice stays counted until it is removed
		// twice.
		activities.remove(activity);
	}

	public boolean isEmpty() {
		return activities.isEmpty();
	}
}
