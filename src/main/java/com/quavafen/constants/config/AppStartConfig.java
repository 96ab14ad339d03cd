/*
 * Keeps launch-wide settings in a preferences file behind a single instance per process. Building
 * that instance reads the stored start count, adds one and writes it back. So the count rises once
 * per process, and every reader in that process sees the same number. The instance also creates
 * and owns the CarLifeConfigStore, which reads the city code back through it.
 */
package com.quavafen.constants.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavafen.config.store.CarLifeConfigStore;

/**
 * Settings kept across launches: how often the app has started, the chosen and the GPS city, and
 * the car-life config store. The instance is built once per process, and building it counts one
 * start.
 */
public class AppStartConfig {

    private static final String PREFS_NAME = "app_start_config";
    private static final String KEY_START_COUNT = "start_count";
    private static final String KEY_CITY_CODE = "city_code";
    private static final String KEY_GPS_CITY_CODE = "gps_city_code";

    /**
     * Set once by getInstance and kept for the life of the process.
     */
    private static AppStartConfig instance;

    private final SharedPreferences prefs;
    private final int startCount;
    private final CarLifeConfigStore configStore;

    private AppStartConfig(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing count reads as 0, so the first start after install gives 1 and the next
        // process gives 2.
        startCount = prefs.getInt(KEY_START_COUNT, 0) + 1;
        prefs.edit().putInt(KEY_START_COUNT, startCount).apply();
        // Created last, after prefs is set; the store keeps this instance to ask it for the city
        // code later.
        configStore = new CarLifeConfigStore(context, this);
    }

    /**
     * Synchronized so that two threads racing on the first call cannot build two instances and
     * count one start twice.
     */
    public static synchronized AppStartConfig getInstance(Context context) {
        if (instance == null) {
            // Holds the application context where there is one, so the lasting instance does not
            // keep an Activity alive.
            Context appContext = context.getApplicationContext();
            instance = new AppStartConfig(appContext != null ? appContext : context);
        }
        return instance;
    }

    /**
     * 1 on the first start after install, then counting up.
     */
    public int getStartCount() {
        return startCount;
    }

    public boolean isFirstLaunch() {
        return startCount == 1;
    }

    /**
     * True while the user is new (first start): new-user prompts and animations show, and the
     * update check waits.
     */
    public boolean shouldShowRate() {
        // Counts start at 1 after the increment, so this is true exactly on the first start, the
        // same as isFirstLaunch.
        return startCount <= 1;
    }

    /**
     * The code of the city the user is in (chosen or located), "" until one is known.
     */
    public String getCityCode() {
        return prefs.getString(KEY_CITY_CODE, "");
    }

    public void setCityCode(String cityCode) {
        prefs.edit().putString(KEY_CITY_CODE, cityCode).apply();
    }

    public void setGpsCityCode(String cityCode) {
        prefs.edit().putString(KEY_GPS_CITY_CODE, cityCode).apply();
    }

    public CarLifeConfigStore getConfigStore() {
        return configStore;
    }
}
