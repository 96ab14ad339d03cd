/*
 * Keeps live upload tasks in a map by id, locked on the map, and sends each task as a Volley
 * request. upload gives a new task its id, checks its files, then queues an UploadRequest whose
 * listeners lead to onUploaded or onFailed. Success removes the task and its notification. Failure
 * keeps the task and posts a notification whose intents carry the id to MainService, for use with
 * getTask, updateTask and removeTask.
 */
package com.quavafen.upload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.HttpRequestFactory;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.quavafen.MainService;
import com.quavafen.quavafen.R;
import com.quavafen.upload.listener.UploadListener;
import com.quavafen.upload.task.UploadTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends upload tasks: each task's files go to its URL as one multipart/form-data POST, with the
 * task's params and the common "phead" header as text parts. The answer is read like any backend
 * answer. A task is kept until it succeeds or is removed; a failed one shows a notification whose
 * tap asks MainService to retry it and whose dismissal removes it.
 */
public class FileUploader {

	public static final String CATEGORY_UPLOAD = "category_upload";
	public static final String ACTION_RETRY_UPLOAD = "action_retry_upload";
	public static final String ACTION_REMOVE_FAIL_UPLOAD = "action_remove_fail_upload";
	public static final String KEY_UPLOADOPTIONS_ID = "key_uploadoptions_id";

	/**
	 * Joined with the task id as the notification key in both showFailure and cancelNotification;
	 * the two must agree for a cancel to reach the notification.
	 */
	private static final String NOTIFICATION_TAG = "upload";
	private static final String FILE_SCHEME = "file://";

	private static FileUploader instance;

	private final Context context;
	private final Map<Long, UploadTask> tasks = new LinkedHashMap<Long, UploadTask>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Starts at 1 so that 0 can keep meaning "not yet assigned".
	 */
	private long nextId = 1;

	private FileUploader(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized FileUploader getInstance(Context context) {
		if (instance == null) {
			instance = new FileUploader(context);
		}
		return instance;
	}

	/**
	 * Results reach the task's callback on the main thread.
	 */
	public void upload(final UploadTask task) {
		synchronized (tasks) {
			// Only a task without an id gets one, so a retried task keeps its id, its map entry
			// and its notification key.
			if (task.getId() == 0) {
				task.setId(nextId++);
			}
			tasks.put(task.getId(), task);
		}
		// The first path that is not an existing regular file fails the whole task before anything
		// is sent.
		for (String path : task.getFiles()) {
			if (!new File(filePath(path)).isFile()) {
				// The failure is posted rather than called directly, so it reaches the callback on
				// the main thread and only after upload has returned.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onFailed(task, new VolleyError("no such file"));
					}
				});
				// The task stays in the map, so a retry from the notification can still find it.
				return;
			}
		}
		RequestQueue queue = HttpRequestFactory.getRequestQueue(context);
		queue.add(new UploadRequest(task, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				onUploaded(task);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onFailed(task, error);
			}
		}));
	}

	public UploadTask getTask(long id) {
		synchronized (tasks) {
			return tasks.get(id);
		}
	}

	/**
	 * Keeps the task's new state; a task marked for retry is sent again.
	 */
	public void updateTask(UploadTask task) {
		synchronized (tasks) {
			tasks.put(task.getId(), task);
		}
		// The mark is cleared before resending, so a later updateTask with the same object does
		// not send it again. The old failure notification is cancelled because a new failure posts
		// its own.
		if (task.isRetry()) {
			task.setRetry(false);
			cancelNotification(task.getId());
			upload(task);
		}
	}

	public void removeTask(long id) {
		synchronized (tasks) {
			tasks.remove(id);
		}
		cancelNotification(id);
	}

	private void onUploaded(UploadTask task) {
		// The task is removed before the callback runs, so getTask already returns null inside
		// onSuccess.
		removeTask(task.getId());
		UploadListener callback = task.getCallback();
		if (callback != null) {
			callback.onSuccess(task);
		}
	}

	private void onFailed(UploadTask task, VolleyError error) {
		// The task is not removed on failure; it stays until a retry succeeds or removeTask is
		// called.
		showFailure(task);
		UploadListener callback = task.getCallback();
		if (callback != null) {
			callback.onErrorResponse(error);
		}
	}

	private void showFailure(UploadTask task) {
		int id = (int) task.getId();
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.push_notification_message_icon_small)
				.setContentTitle(context.getString(R.string.carlife_upload_fail))
				.setContentIntent(serviceIntent(ACTION_RETRY_UPLOAD, task.getId()))
				.setDeleteIntent(serviceIntent(ACTION_REMOVE_FAIL_UPLOAD, task.getId()))
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.notify(NOTIFICATION_TAG, id, notification);
		}
	}

	private PendingIntent serviceIntent(String action, long taskId) {
		Intent intent = new Intent(context, MainService.class);
		intent.setAction(action);
		intent.addCategory(CATEGORY_UPLOAD);
		intent.putExtra(KEY_UPLOADOPTIONS_ID, taskId);
		// The task id serves as the request code, so each task gets its own PendingIntent and
		// FLAG_UPDATE_CURRENT cannot overwrite another task's extra. The retry and remove intents
		// of one task differ by action.
		return PendingIntent.getService(context, (int) taskId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private void cancelNotification(long id) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.cancel(NOTIFICATION_TAG, (int) id);
		}
	}

	private static String filePath(String path) {
		return path.startsWith(FILE_SCHEME) ? path.substring(FILE_SCHEME.length()) : path;
	}

	/**
	 * The multipart POST of one task. The body is built on the network thread, when Volley first
	 * asks for it.
	 */
	private static class UploadRequest extends JsonResultRequest {

		private final UploadTask task;
		private final String boundary = "----QuavafenUpload" + System.currentTimeMillis();
		private byte[] body;

		UploadRequest(UploadTask task, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			super(task.getUrl(), null, listener, errorListener);
			this.task = task;
		}

		@Override
		public String getBodyContentType() {
			return "multipart/form-data; boundary=" + boundary;
		}

		@Override
		public byte[] getBody() {
			// The body is built once and cached, so repeated calls return the same bytes without
			// reading the files again.
			if (body == null) {
				try {
					body = buildBody();
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
			return body;
		}

		private byte[] buildBody() throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			JSONObject params = task.getParams();
			// The common header is added only when params lack a phead, so a caller's own phead is
			// sent with the other fields instead.
			if (!params.has("phead")) {
				writeField(out, "phead", BaseNetController.getPheadJson().toString());
			}
			Iterator<String> keys = params.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Each value is sent as its text form: a nested object {"a":1} goes as its JSON
				// text, and a number 5 goes as "5".
				writeField(out, key, String.valueOf(params.opt(key)));
			}
			for (String path : task.getFiles()) {
				File file = new File(filePath(path));
				// The content type is guessed from the file name, and an unknown extension falls
				// back to application/octet-stream. Every file goes under the field name "file".
				String type = URLConnection.guessContentTypeFromName(file.getName());
				write(out, "--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
						+ "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n");
				// Each file is read whole into memory, so the body's size is the sum of the file
				// sizes plus the headers.
				out.write(org.apache.commons.io.FileUtils.readFileToByteArray(file));
				write(out, "\r\n");
			}
			write(out, "--" + boundary + "--\r\n");
			return out.toByteArray();
		}

		private void writeField(ByteArrayOutputStream out, String name, String value) throws IOException {
			write(out, "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + name + "\"\r\n"
					+ "Content-Type: text/plain; charset=utf-8\r\n\r\n"
					+ value + "\r\n");
		}

		private static void write(ByteArrayOutputStream out, String text) throws IOException {
			out.write(text.getBytes("UTF-8"));
		}
	}
}
