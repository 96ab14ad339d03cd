/*
 * Shows the JSON text as a short toast. A missing text shows an empty toast, and only a null JSON
 * returns false.
 */
package com.quavafen.jump.action;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * @ClassName: ToastJump
 */
public class ToastJump implements JumpHandler{
	@Override
	public boolean jump(Context context, JSONObject json) {
		boolean haveIntent = false;
		if (json != null) {
			String text = json.optString("text");
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			haveIntent = true;
		}
		return haveIntent;
	}
}
