/*
 * Holds one parsed ad material. fromJson reads the action fields as strings and turns each tracker
 * array into a list of addresses through toList. The getters hand back the stored values, lists
 * included, as they are. optString gives an empty string for a missing key and toList always
 * returns a list, so no getter of a parsed object returns null.
 */
package com.quavafen.ad.request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad of an iFlytek DSP answer (an entry of "batch_ma"): what a click does (adtype
 * "download", "brand" or "redirect", the landing page, deep link and package) and the trackers of
 * the click, the download and the install.
 */
public class AdMaterial {

	private String adType;
	private String packageName;
	private String landingUrl;
	private String deepLink;
	private ArrayList<String> clickUrls;
	private ArrayList<String> downloadStartUrls;
	private ArrayList<String> downloadSuccessUrls;
	private ArrayList<String> installStartUrls;
	private ArrayList<String> installSuccessUrls;

	public String getAdType() {
		return adType;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getLandingUrl() {
		return landingUrl;
	}

	public String getDeepLink() {
		return deepLink;
	}

	public ArrayList<String> getClickUrls() {
		return clickUrls;
	}

	public ArrayList<String> getDownloadStartUrls() {
		return downloadStartUrls;
	}

	public ArrayList<String> getDownloadSuccessUrls() {
		return downloadSuccessUrls;
	}

	public ArrayList<String> getInstallStartUrls() {
		return installStartUrls;
	}

	public ArrayList<String> getInstallSuccessUrls() {
		return installSuccessUrls;
	}

	public static AdMaterial fromJson(JSONObject json) {
		AdMaterial material = new AdMaterial();
		material.adType = json.optString("adtype");
		material.packageName = json.optString("package_name");
		material.landingUrl = json.optString("landing_url");
		material.deepLink = json.optString("deep_link");
		// Each tracker key maps to its own list. A missing key, or a value that is not an array,
		// yields an empty list rather than null.
		material.clickUrls = toList(json.optJSONArray("click_url"));
		material.downloadStartUrls = toList(json.optJSONArray("inst_downstart_url"));
		material.downloadSuccessUrls = toList(json.optJSONArray("inst_downsucc_url"));
		material.installStartUrls = toList(json.optJSONArray("inst_installstart_url"));
		material.installSuccessUrls = toList(json.optJSONArray("inst_installsucc_url"));
		return material;
	}

	private static ArrayList<String> toList(JSONArray array) {
		ArrayList<String> list = new ArrayList<String>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// Numbers and other non-string entries come back as their text; an entry that
				// yields null is left out.
				String url = array.optString(i, null);
				if (url != null) {
					list.add(url);
				}
			}
		}
		return list;
	}
}
