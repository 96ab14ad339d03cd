/*
 * Contract for jump actions: act on a JSON payload and return whether it was handled.
 */
package com.quavafen.jump.action;

import android.content.Context;

import org.json.JSONObject;

public interface JumpHandler{
	public boolean jump(Context context, JSONObject json);
}
