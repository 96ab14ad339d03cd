/*
 * Reads and writes settings in two private SharedPreferences files. The banner interval lives
 * alone in a file named after its key and is stored as a string, while the boolean settings share
 * the file named by prefKey. Writes use apply, so they reach disk asynchronously, and reads return
 * a default instead of failing.
 */
package com.quavafen.carlife.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

/**
 * 一些配置信息的设置和读取管理
 * 
 * 
 */
public class SettingsPrefs {

	private final static String prefKey = "pre_value";
	private final static String bannerIntervalKey = "banner_interval";


    public static void setBannerInterval(Context context,Double interval){
        if (context == null) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(bannerIntervalKey,
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        // interval must not be null, because Double.toString takes a primitive and unboxing null
        // throws NullPointerException.
        editor.putString(bannerIntervalKey, Double.toString(interval));
        editor.apply();
    }

    public static double getBannerInterval(Context context){
        if (context == null) {
            return 0;
        }

        double ret = 0;
        SharedPreferences prefs = context.getSharedPreferences(bannerIntervalKey,
                Context.MODE_PRIVATE);

        // A missing value, unparsable text or a null context all give 0, so callers cannot tell an
        // unset interval from a stored 0.
        String intervalStr = prefs.getString(bannerIntervalKey, null);
        if(intervalStr != null){
            try {
                ret = Double.valueOf(intervalStr);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return ret;
    }

    /**
     * 保存设置值
     * 
     * @param context
     * @param key
     * @param value
     */
    public static void setPreference(Context context,String key,boolean value){
    	SharedPreferences prefs = context.getSharedPreferences(prefKey,
    			Context.MODE_PRIVATE);
    	Editor editor = prefs.edit();
    	editor.putBoolean(key, value);
    	editor.apply();    	
    }
    
    /**
     * 读取设置值
     * @param context
     * @param key
     * @return
     */
    public static boolean getPreference(Context context,String key){
    	if(TextUtils.isEmpty(key)){
    		return false;
    	}
    	
    	SharedPreferences prefs = context.getSharedPreferences(prefKey,
				Context.MODE_PRIVATE);    	
        // Keys that were never written read as true, while an empty key returns false before
        // touching storage.
        return prefs.getBoolean(key,true);  	    	
    }
    
	/**
	 * 保存设置值
	 * 
	 * @param context
	 * @param value
	 */
	public static void setPreValue(Context context, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(prefKey,
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// Stored in the same file as the keyed settings, under a key equal to the file name, so
		// clearPreferences also resets it to true.
		editor.putBoolean(prefKey, value);
		editor.apply();
	}

	/**
     * 读取设置值
     * @param context
     * @return
     */
	public static boolean getPreValue(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefKey,
				Context.MODE_PRIVATE);

		return prefs.getBoolean(prefKey, true);
	}

	/**
	 * Clears only the boolean settings file; the banner interval is kept.
	 */
	public static void clearPreferences(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefKey,
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.clear();
		editor.apply();
	}
}
