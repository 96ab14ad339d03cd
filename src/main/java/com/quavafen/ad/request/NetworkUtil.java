package com.quavafen.ad.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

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
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return "";
		}
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "2g";
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return "3g";
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4g";
			default:
				return "";
		}
	}
}
