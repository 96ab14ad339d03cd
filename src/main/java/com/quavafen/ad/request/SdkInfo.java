/*
 * Constant version string for ad requests, read through getVersion.
 */
package com.quavafen.ad.request;

/**
 * The version of the ad request code, sent with each ad request.
 */
public class SdkInfo {

	private static final String VERSION = "1.0.0";

	public static String getVersion() {
		return VERSION;
	}
}
