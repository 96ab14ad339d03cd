/*
 * One object serves both as the Volley error listener and as the success hook, which receives the
 * finished task.
 */
package com.quavafen.upload.listener;

import com.android.volley.Response;
import com.quavafen.upload.task.UploadTask;

/**
 * Hears how an upload ended: onSuccess when the server took the files, onErrorResponse when the
 * request failed or the server refused it.
 */
public interface UploadListener extends Response.ErrorListener {

	void onSuccess(UploadTask task);
}
