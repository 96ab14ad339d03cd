/*
 * Lets an editor view get activity results for requests it started, using the activity it is given
 * through setActivity.
 */
package com.quavafen.carlife.edit.view;

import android.app.Activity;
import android.content.Intent;

public interface ActivityResultHandler {
	public void handleActivityResult(int requestCode, int resultCode,
			Intent data);
	
	public void setActivity(Activity activity);
}
