/*
 * Holds a parsed ad response: the result code, messages, media and ad type, session id and the
 * list of ad materials. fromJson fills it from the server's JSON; the other methods are plain
 * accessors.
 */
package com.quavafen.ad.request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdResponse {
	/**
	 * AdManager.loadAd compares this with 70200 to decide between success and failure.
	 */
	private int resultCode;
	private String infoEn;
	private String infoCn;
	private String mediaType;
	private String adType;
	private String sessionId;
	private int batchCount;
	private ArrayList<AdMaterial> batchAds;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getInfoEn() {
		return infoEn;
	}

	public void setInfoEn(String infoEn) {
		this.infoEn = infoEn;
	}

	public String getInfoCn() {
		return infoCn;
	}

	public void setInfoCn(String infoCn) {
		this.infoCn = infoCn;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getAdType() {
		return adType;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getBatchCount() {
		return batchCount;
	}

	public void setBatchCount(int batchCount) {
		this.batchCount = batchCount;
	}

	public ArrayList<AdMaterial> getBatchAds() {
		return batchAds;
	}

	public void setBatchAds(ArrayList<AdMaterial> batchAds) {
		this.batchAds = batchAds;
	}

	/**
	 * Returns null only for a null object. Missing fields become 0 or the empty string, as
	 * org.json's opt methods give. A missing batch_ma leaves batchAds null, not empty.
	 */
	public static AdResponse fromJson(JSONObject json) {
		AdResponse adResponse = null;

		if (json != null) {
			adResponse = new AdResponse();

			adResponse.setResultCode(json.optInt("rc"));
			adResponse.setInfoEn(json.optString("info_en"));
			adResponse.setInfoCn(json.optString("info_cn"));
			adResponse.setMediaType(json.optString("matype"));
			adResponse.setAdType(json.optString("adtype"));
			adResponse.setSessionId(json.optString("sessionid"));
			adResponse.setBatchCount(json.optInt("batch_cnt"));
			JSONArray jsonArray = json.optJSONArray("batch_ma");
			if (jsonArray != null) {
				ArrayList<AdMaterial> batchMaterials = new ArrayList<AdMaterial>();
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						// An element that is not a JSON object is skipped with its stack trace
						// printed, so batchAds can be shorter than batch_cnt.
						batchMaterials.add(AdMaterial.fromJson(jsonArray
								.getJSONObject(i)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				adResponse.setBatchAds(batchMaterials);
			}
		}

		return adResponse;
	}
}
