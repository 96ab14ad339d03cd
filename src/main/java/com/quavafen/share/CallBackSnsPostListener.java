package com.quavafen.share;

import android.content.Context;
import android.text.TextUtils;

import com.quavafen.statistics.ShareStats;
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
			ShareStats.onShareSuccess(context, platform);
			if (context != null && targetUrl != null && !TextUtils.isEmpty(targetUrl.trim())) {
				ShareLogger.getInstance(context).reportShare(targetUrl);
			}
		}
	}

	@Override
	public void onStart() {
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
