/*
 * A mutable description of one upload that FileUploader keys by id and sends. The callback carries
 * the outcome, and the retry mark asks for the task to be sent again. The constructor and setFiles
 * keep params and files non-null, so the sender can read them without checks.
 */
package com.quavafen.upload.task;

import com.quavafen.upload.callback.UploadCallback;
import com.quavafen.upload.listener.UploadListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One upload: local files posted to a URL together with the fields the server asked for. Tasks
 * described by the server (see UploadTaskFactory) also carry the kind of picture they take.
 */
public class UploadTask {

	private long id;
	private int picType;
	private String url;
	private JSONObject params;
	/**
	 * Never null: the list starts empty, and setFiles always builds a fresh one.
	 */
	private ArrayList<String> files = new ArrayList<String>();
	private UploadListener callback;
	private boolean retry;

	public UploadTask(String url, JSONObject params) {
		this.url = url;
		this.params = params != null ? params : new JSONObject();
	}

	/**
	 * The id FileUploader keeps the task under; 0 until the task is handed to it.
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getPicType() {
		return picType;
	}

	public void setPicType(int picType) {
		this.picType = picType;
	}

	public String getUrl() {
		return url;
	}

	public JSONObject getParams() {
		return params;
	}

	/**
	 * Returns the live list, so adding to it changes what is sent.
	 */
	public ArrayList<String> getFiles() {
		return files;
	}

	/**
	 * Replaces the files to send. A null list leaves none.
	 */
	public void setFiles(List<String> files) {
		// Copies the caller's list, so later changes to that list do not reach the task.
		this.files = new ArrayList<String>();
		if (files != null) {
			this.files.addAll(files);
		}
	}

	public UploadListener getCallback() {
		return callback;
	}

	/**
	 * An UploadCallback is bound to this task, so that a failed request reaches its onFailure
	 * with the task.
	 */
	public void setCallback(UploadListener callback) {
		this.callback = callback;
		// A callback holds only one task, so giving the same UploadCallback to a second task
		// rebinds it to that task.
		if (callback instanceof UploadCallback) {
			((UploadCallback) callback).setTask(this);
		}
	}

	public boolean isRetry() {
		return retry;
	}

	/**
	 * Marks a failed task to be sent again; FileUploader.updateTask acts on the mark.
	 */
	public void setRetry(boolean retry) {
		this.retry = retry;
	}
}
