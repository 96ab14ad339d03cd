/*
 * Forwards the gallery's uploads unchanged to the FileUploadManager singleton. Because the
 * listener is an UploadCallback, the task created there binds it, so its onFailure receives that
 * task.
 */
package com.quavafen.upload;

import android.content.Context;

import com.quavafen.upload.callback.UploadCallback;

import org.json.JSONObject;

/**
 * The upload entry of the shop gallery: the pictures go to the given URL with the action fields,
 * through FileUploadManager.
 */
public class UploadManager {

	private static UploadManager instance;

	private final Context context;

	private UploadManager(Context context) {
		// Keeps the application context when one is available, since the singleton outlives any
		// activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized UploadManager getInstance(Context context) {
		if (instance == null) {
			instance = new UploadManager(context);
		}
		return instance;
	}

	public void uploadFiles(String[] files, String url, JSONObject params, UploadCallback callback) {
		FileUploadManager.getInstance(context).upload(files, url, params, callback);
	}
}
