/*
 * Opens the full-screen image viewer at a start position. It passes the image list as JSON text
 * plus a save-button flag. A null JSON returns false.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.content.Intent;

import com.quavafen.gallery.CompFullScreenViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: FullScreenGalleryJump
 */
public class FullScreenGalleryJump implements JumpHandler {
	@Override
	public boolean jump(Context context, JSONObject json) {
		boolean haveIntent = false;
		if (json != null) {
			boolean isShowSaveButton = json
					.optBoolean("show_save_button");
			int position = json.optInt("position");
			JSONArray jsonArray = json.optJSONArray("image_list");
			Intent intent = new Intent(context,
					CompFullScreenViewActivity.class);
			// The array is sent as its JSON text; a missing or non-array image_list is sent as
			// null.
			intent.putExtra("iconPath_jsonarray",
					jsonArray == null ? null : jsonArray.toString());
			intent.putExtra("position", position);
			intent.putExtra("show_save_button", isShowSaveButton);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			haveIntent = true;
		}
		return haveIntent;
	}
}
