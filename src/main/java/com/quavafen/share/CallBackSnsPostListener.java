/*
 * Reacts to the end of a social share post. On result code 200 it reports the share to
 * StatsReporter and, when a non-blank target URL has been set, asks ShareController to send the
 * share callback for that URL. Other codes do nothing.
 */
package com.quavafen.share;

import android.content.Context;
import android.text.TextUtils;

import com.quavafen.stats.StatsReporter;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class CallBackSnsPostListener implements SocializeListeners.SnsPostListener {
	private final boolean enabled = false;

	private final String logTag = "CallBackSnsPostListener";

	private String targetUrl;

	private Context context;

	public CallBackSnsPostListener(Context context) {
		this.context = context;
	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
		if (eCode == 200) {
			StatsReporter.reportShare(context, platform, null);
			if (context != null && targetUrl != null && !TextUtils.isEmpty(targetUrl.trim())) {
				ShareController.getInstance(context).requestShareCallback(targetUrl);
			}
		}
	}

	@Override
	public void onStart() {
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	/**
	 * Must be set before the post completes; a null or blank value skips the callback request.
	 */
	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
