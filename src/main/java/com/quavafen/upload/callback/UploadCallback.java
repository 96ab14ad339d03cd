/*
 * A default listener that only writes debug log lines with the task's URL. The task bound through
 * setTask is what onErrorResponse passes on to onFailure.
 */
package com.quavafen.upload.callback;

import android.util.Log;

import com.android.volley.VolleyError;
import com.quavafen.upload.listener.UploadListener;
import com.quavafen.upload.task.UploadTask;

/**
 * An UploadListener that turns a failed request into onFailure of its task. Subclasses override
 * what they need and may call super.
 */
public class UploadCallback implements UploadListener {

	private static final String TAG = "UploadCallback";

	private UploadTask task;

	/**
	 * Called by UploadTask.setCallback.
	 */
	public void setTask(UploadTask task) {
		this.task = task;
	}

	@Override
	public void onSuccess(UploadTask task) {
		Log.d(TAG, "upload done: " + (task != null ? task.getUrl() : null));
	}

	public void onFailure(UploadTask task) {
		Log.d(TAG, "upload failed: " + (task != null ? task.getUrl() : null));
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// task is null when this callback was never given to UploadTask.setCallback, and the log
		// line then shows null.
		onFailure(task);
	}
}
