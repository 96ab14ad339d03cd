/*
 * Singleton front end for uploads. It wraps a path array, a URL and params in a new UploadTask and
 * passes the task to the FileUploader singleton, which sends it and calls the listener on the main
 * thread.
 */
package com.quavafen.upload;

import android.content.Context;

import com.quavafen.upload.listener.UploadListener;
import com.quavafen.upload.task.UploadTask;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Uploads local files to a backend URL with the caller's params, through FileUploader.
 */
public class FileUploadManager {

	private static FileUploadManager instance;

	private final Context context;

	private FileUploadManager(Context context) {
		// The application context is kept when there is one, so the long-lived singleton holds no
		// activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized FileUploadManager getInstance(Context context) {
		if (instance == null) {
			instance = new FileUploadManager(context);
		}
		return instance;
	}

	public void upload(String[] files, String url, JSONObject params, UploadListener listener) {
		UploadTask task = new UploadTask(url, params);
		// A null array leaves the task with no files.
		task.setFiles(files != null ? Arrays.asList(files) : null);
		task.setCallback(listener);
		FileUploader.getInstance(context).upload(task);
	}
}
