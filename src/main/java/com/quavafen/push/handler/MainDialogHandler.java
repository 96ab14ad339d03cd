/*
 * Shows operate-type push messages as web dialogs over MainActivity. Batches from PushManager2
 * codes 61000 and 61002 arrive on the push looper and pass through CloseOperateMessageFilter in
 * showMessageDialogs. The filtered list is posted to the main handler, which stores it in
 * pendingMessages. If MainActivity is on top and showing, and the network is available, the
 * messages are grouped by operate key into one DialogWebViewActivity launch per key, then marked
 * read, handled and persisted, and pendingMessages is cleared. Otherwise the list stays pending,
 * and a 110000 event from QuavafenManager retries it one second later.
 */
package com.quavafen.push.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quavafen.net.util.NetworkUtils;
import com.quavafen.push.PushManager2;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.filter.CloseOperateMessageFilter;
import com.quavafen.push.data.filter.MessageFilter;
import com.quavafen.push.thread.PushLooperHolder;
import com.quavafen.quavafen.MainActivity;
import com.quavafen.quavafen.QuavafenManager;
import com.quavafen.stats.StatsReporter;
import com.quavafen.utils.AppUtils;
import com.quavafen.webview.DialogWebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainDialogHandler {

	private static MainDialogHandler instance;

	private final boolean debugEnabled = false;
	private final String logTag = "PushMessageMainDialogHandler";

	private Context context;

	private Handler workerHandler;
	private Handler mainHandler;

	private MessageFilter<MessageInfo> messageFilter;

	/**
	 * The last filtered batch not yet shown: it is replaced, not merged, each time
	 * showMessageDialogs' Runnable runs, and set to null once its dialogs are launched.
	 */
	private ArrayList<MessageInfo> pendingMessages;

	private boolean destroyed = false;

	/**
	 * pendingMessages starts null, so a 110000 event does nothing until a batch has been posted.
	 */
	private MainDialogHandler(Context context) {
		this.context = context;
		initMessageFilter();
		initMainHandler();
		initWorkerHandler();
	}

	public synchronized static MainDialogHandler getInstance(Context context) {
		if (instance == null) {
			instance = new MainDialogHandler(context);
		}
		return instance;
	}

	private void initMessageFilter() {
		this.messageFilter = new CloseOperateMessageFilter();
	}

	private void initMainHandler() {
		this.mainHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (destroyed) {
					return;
				}
				switch (msg.what) {
				case 110000: // app event: retry showing the pending dialogs a second later
					if (pendingMessages != null && !pendingMessages.isEmpty() && mainHandler != null) {
						mainHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								// The delayed Runnable rereads pendingMessages, so it acts on
								// whatever batch is pending a second later.
								if (pendingMessages == null || pendingMessages.isEmpty()) {
									return;
								}
								showMessageDialogs(pendingMessages);
							}
						}, 1000L);
					}
					break;
				default:
					break;
				}
			}
		};

		QuavafenManager.getInstance().addHandler(110000, mainHandler);
	}

	private void initWorkerHandler() {
		this.workerHandler = new Handler(PushLooperHolder.getInstance().getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				if (destroyed) {
					return;
				}
				Object object;
				ArrayList<MessageInfo> messageInfos = null;
				switch (msg.what) {
				case 61000: // all messages, delivered in a map
					// A malformed payload still calls showMessageDialogs with null; that posts a
					// Runnable which sets pendingMessages to null, discarding any waiting batch.
					if (msg.obj == null || !(msg.obj instanceof HashMap<?, ?>)) {
						object = null;
					} else {
						HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
						object = map.get("key_all_message_info");
					}
					if (object != null && (object instanceof ArrayList<?>)) {
						messageInfos = (ArrayList<MessageInfo>) object;
					}
					showMessageDialogs(messageInfos);
					break;
				case 61002: // part of the messages, delivered as a list
					if (msg.obj == null || !(msg.obj instanceof ArrayList<?>)) {
						object = null;
					} else {
						object = msg.obj;
					}
					if (object != null) {
						messageInfos = (ArrayList<MessageInfo>) object;
					}
					showMessageDialogs(messageInfos);
					break;
				default:
					break;
				}
			}
		};
		PushManager2 pm2 = PushManager2.getInstance(this.context);
		pm2.addHandlerForWhat(61002, this.workerHandler);
		pm2.addHandlerForWhat(61000, this.workerHandler);
	}

	private void showMessageDialogs(ArrayList<MessageInfo> messageInfos) {
		if (this.mainHandler == null) {
			return;
		}
		// finalInfo is null when the input or the filter is null.
		ArrayList<MessageInfo> realpmInfos = null;
		if (messageInfos != null && this.messageFilter != null) {
			realpmInfos = this.messageFilter.filterList(messageInfos);
		}
		final ArrayList<MessageInfo> finalInfo = realpmInfos;
		Runnable toRun = new Runnable() {

			@Override
			public void run() {
				pendingMessages = finalInfo;
				if (finalInfo == null || finalInfo.isEmpty()) {
					return;
				}
				// All three conditions are checked when the Runnable runs; if any fails, the batch
				// stays in pendingMessages for the next 110000 retry.
				boolean isTopActivity = AppUtils.isActivityOnTop(context, MainActivity.class.getName());
				if (isTopActivity && MainActivity.isShowing() && NetworkUtils.isNetworkAvailable(context)) {

					HashMap<String, JSONArray> params = new HashMap<String, JSONArray>();
					HashMap<String, String> urls = new HashMap<String, String>();
					HashMap<String, Boolean> withHeads = new HashMap<String, Boolean>();
					JSONArray array;
					for (MessageInfo mInfo : finalInfo) {
						if (mInfo == null) {
							continue;
						}
						String response = mInfo.getResponseParams();
						try {
							// A message whose params fail to parse or lack operateParams ends in
							// the catch and adds no dialog, but it is still marked handled below.
							JSONObject json = new JSONObject(response);
							JSONObject operateParams = json.optJSONObject("operateParams");
							String key = operateParams.optString("key");
							int withHead = operateParams.optInt("withHead", 1);
							String physicPressed = operateParams.optString("htmlUrl");
							JSONObject parameter = operateParams.optJSONObject("parameter");

							// Messages sharing a key merge: each parameter is appended to that
							// key's array, the last message's htmlUrl wins, and withHead is true
							// if any of them has 1, the default when absent. For example, two
							// messages with key a and parameters p1 and p2 give one dialog with
							// key_data [p1,p2].
							if (parameter != null) {
								array = params.get(key);
								if (array == null) {
									array = new JSONArray();
									params.put(key, array);
								}
								array.put(parameter);
							}
							urls.put(key, physicPressed);

							if (withHead == 1) {
								withHeads.put(key, true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (urls != null && !urls.isEmpty()) {
						Iterator<String> keys = urls.keySet().iterator();
						while (keys.hasNext()) {
							String key = keys.next();
							String url = urls.get(key);
							JSONArray data = params.get(key);

							Intent dialogIntent = new Intent(context, DialogWebViewActivity.class);
							dialogIntent.putExtra("key_url", url);
							Boolean isStatusBar = withHeads.get(key);
							dialogIntent.putExtra("key_with_head", isStatusBar != null && isStatusBar.booleanValue());
							dialogIntent.putExtra("key_use_post", false);
							if (data != null && data.length() > 0) {
								dialogIntent.putExtra("key_data", data.toString());
							}

							// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
							// non-Activity context such as a service.
							dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(dialogIntent);
							if (context != null) {
								StatsReporter.reportDialogShown(context, url);
							}

						}
					}
					// Every non-null message in the batch is marked and persisted, whether or not
					// it produced a dialog.
					for (MessageInfo mInfo : finalInfo) {
						if (mInfo == null) {
							continue;
						}
						mInfo.setHasRead(true);
						mInfo.setHasHandle(true);
						PushManager2.getInstance(context).updateMessage(mInfo, false);
					}
					pendingMessages = null;
				}
			}
		};
		this.mainHandler.post(toRun);
	}

	/**
	 * The main handler is unregistered from QuavafenManager as well as from PushManager2.
	 */
	public void destroy() {
		this.destroyed = true;

		PushManager2.getInstance(this.context).unregisterHandler(this.workerHandler);
		this.workerHandler = null;
		QuavafenManager.getInstance().removeHandler(this.mainHandler);
		this.mainHandler = null;
		this.context = null;
	}

	public synchronized static void releaseInstance() {
		if (instance != null) {
			instance.destroy();
			instance = null;
		}
	}
}
