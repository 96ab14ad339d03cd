/*
 * Opens HeadlineActivity with a title and an optional extra string. It launches through
 * AppUtils.startActivitySafely rather than calling startActivity directly.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quavafen.headline.HeadlineActivity;
import com.quavafen.utils.AppUtils;

import org.json.JSONObject;

/**
 * @ClassName: HeadlineJump
 */
public class HeadlineJump implements JumpHandler {
	@Override
	public boolean jump(Context context, JSONObject json) {
		boolean haveIntent = false;
		// Both context and JSON must be non-null; otherwise nothing starts and false is returned.
		if (context != null && json != null) {
			Intent intent = new Intent();
			intent.putExtra("title", json.optString("title"));
			String extra = json.optString("extra");
			// An empty or missing extra adds no extra at all.
			if (!TextUtils.isEmpty(extra)) {
				intent.putExtra("extra", extra);
			}
			intent.setClass(context, HeadlineActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppUtils.startActivitySafely(context, intent);
			haveIntent = true;
		}
		return haveIntent;
	}
}
