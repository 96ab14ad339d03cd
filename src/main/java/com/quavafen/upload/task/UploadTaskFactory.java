/*
 * Builds UploadTask objects from server descriptions and drops any description without a URL.
 */
package com.quavafen.upload.task;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the upload tasks a server answer describes ("uploadobj"): an object with the upload
 * "url", the "params" to send along and the "pictype" of the pictures it takes.
 */
public final class UploadTaskFactory {

	private UploadTaskFactory() {
	}

	/**
	 * Null when the description is missing or names no URL.
	 */
	public static UploadTask createTask(JSONObject json) {
		// An absent or empty "url" gives null, so a description like {"pictype":1} makes no task.
		if (json == null || TextUtils.isEmpty(json.optString("url"))) {
			return null;
		}
		// Missing params become an empty object inside UploadTask, and a missing pictype reads as
		// 0.
		UploadTask task = new UploadTask(json.optString("url"), json.optJSONObject("params"));
		task.setPicType(json.optInt("pictype"));
		return task;
	}

	/**
	 * The valid tasks of a list of descriptions, or null when there are none.
	 */
	public static ArrayList<UploadTask> parseTasks(JSONArray array) {
		ArrayList<UploadTask> tasks = new ArrayList<UploadTask>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				UploadTask task = createTask(array.optJSONObject(i));
				if (task != null) {
					tasks.add(task);
				}
			}
		}
		// An empty result, including the one from a null array, is returned as null, so callers
		// test for null rather than for emptiness.
		return tasks.isEmpty() ? null : tasks;
	}
}
