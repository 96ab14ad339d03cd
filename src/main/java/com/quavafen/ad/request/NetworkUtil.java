/*
 * Turns a NetworkInfo into the short network name the ad request sends. getNetworkTypeName asks
 * getNetworkClassName first and falls back to the lower-cased extra info only when that name is
 * empty.
 */
package com.quavafen.ad.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quavafen.net.util.NetworkUtils;

import java.util.Locale;

/**
 * Names of the active network for the ad request, in lower case: "wifi", or for a mobile network
 * its generation ("2g", "3g", "4g"); getNetworkTypeName also gives the access point name (such as
 * "cmnet" or "ctwap") when the generation is unknown. "" when there is nothing to tell.
 */
public class NetworkUtil {

	public static String getNetworkTypeName(Context context, NetworkInfo info) {
		String name = getNetworkClassName(context, info);
		if (name.isEmpty() && info != null && info.getExtraInfo() != null) {
			// Locale.US keeps the lower-casing independent of the device language.
			name = info.getExtraInfo().toLowerCase(Locale.US);
		}
		return name;
	}

	public static String getNetworkClassName(Context context, NetworkInfo info) {
		if (info == null) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// Ethernet, Bluetooth and any other type give an empty name.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return "";
		}
		return NetworkUtils.getMobileGeneration(info.getSubtype());
	}
}
