/*
 * Fetches the full content of push messages from the network and forwards it to MainService.
 * Batches arrive on the push looper thread through PushManager2 codes 61000 and 61002 and are
 * filtered by EmptyUrlMessageFilter. They are then posted to the result handler, where each
 * message whose id is not yet pending gets a Volley request to the url stored in its response
 * params. The request callbacks report back to the result handler with 64000, which carries the
 * invalid flag and the message body in a Bundle, or with 64001. Either result clears the pending
 * entry; on success the message is marked read and handled and persisted, and when invalid is 0
 * its body is sent to MainService.
 */
package com.quavafen.push.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.HttpRequestFactory;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.push.PushLogger;
import com.quavafen.push.PushManager2;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.filter.EmptyUrlMessageFilter;
import com.quavafen.push.data.filter.MessageFilter;
import com.quavafen.push.thread.PushLooperHolder;
import com.quavafen.quavafen.MainService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GetMessageHandler extends BaseNetController {

	private static GetMessageHandler instance;

	private final boolean debugEnabled = false;
	private final String logTag = "PushMessageGetMessageHandler";

	private Handler backgroundHandler;
	private Handler resultHandler;

	private MessageFilter<MessageInfo> messageFilter;

	/**
	 * Messages with a request in flight: an entry is added before its request is queued and
	 * removed when its 64000 or 64001 result is processed, so each id has at most one outstanding
	 * fetch.
	 */
	private ArrayList<MessageInfo> pendingMessages;

	private boolean destroyed = false;

	/**
	 * context and requestQueue are inherited fields. requestQueue must exist before any fetch is
	 * posted.
	 */
	private GetMessageHandler(Context context) {
		this.context = context;
		requestQueue = HttpRequestFactory.getRequestQueue(this.context);
		initMessageFilter();
		initResultHandler();
		initBackgroundHandler();
		pendingMessages = new ArrayList<MessageInfo>();
	}

	public synchronized static GetMessageHandler getInstance(Context context) {
		if (instance == null) {
			instance = new GetMessageHandler(context);
		}
		return instance;
	}

	private void initMessageFilter() {
		this.messageFilter = new EmptyUrlMessageFilter(this.context);
	}

	private void initResultHandler() {
		// Bound to the looper of the thread calling getInstance; fetches start from this thread
		// and their results are processed here.
		this.resultHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (destroyed) {
					return;
				}
				switch (msg.what) {
				case 64000: // message fetched successfully
				case 64001: // message fetch failed
					if (msg.obj == null || !(msg.obj instanceof MessageInfo) || pendingMessages == null) {
						return;
					}
					MessageInfo info = (MessageInfo) msg.obj;

					// Matching by id prefers the pending instance, so the flags set below land on
					// the object that was fetched.
					MessageInfo pm = null;
					for (MessageInfo mInfo : pendingMessages) {
						if (mInfo != null && mInfo.getMessageId() == info.getMessageId()) {
							pm = mInfo;
							break;
						}
					}
					if (pm != null) {
						pendingMessages.remove(pm);
						info = pm;
					}
					if (msg.what == 64000) {
						// A message already marked handled is neither persisted nor forwarded
						// again, so a duplicate success has no further effect.
						if (!info.getHasHandle()) {
							info.setHasRead(true);
							info.setHasHandle(true);
							PushManager2.getInstance(context).updateMessage(info, false);

							Bundle bundle = msg.getData();
							// invalid comes from optInt on the response, so a response without
							// that field yields 0 and the body is forwarded.
							int invalid = bundle.getInt("invalid");
							if (invalid == 0) {
								String msgData = bundle.getString("key_get_msg_data");
								Intent getmsgdata = new Intent();
								getmsgdata.setAction("action_get_msg_data");
								getmsgdata.addCategory("category_push");
								// An explicit MainService component with action_get_msg_data and
								// category_push; the service gets the raw message string under
								// key_get_msg_data.
								getmsgdata.setClass(context, MainService.class);
								getmsgdata.putExtra("key_get_msg_data", msgData);
								context.startService(getmsgdata);
							}
						}
					}
					break;
				default:
					break;
				}
			}

		};
	}

	private void initBackgroundHandler() {
		this.backgroundHandler = new Handler(PushLooperHolder.getInstance().getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				if (destroyed) {
					return;
				}
				PushLogger.log(logTag + " what:" + msg.what);
				ArrayList<MessageInfo> messageInfos = null;
				switch (msg.what) {
				case 61000: // all messages, delivered in a map
					if (msg.obj == null || !(msg.obj instanceof HashMap<?, ?>)) {
						return;
					}
					HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
					messageInfos = (ArrayList<MessageInfo>) map.get("key_all_message_info");
					handleMessageInfos(messageInfos);
					break;
				case 61002: // part of the messages, delivered as a list
					if (msg.obj == null || !(msg.obj instanceof ArrayList<?>)) {
						return;
					}
					@SuppressWarnings("unchecked")
					ArrayList<MessageInfo> temp = (ArrayList<MessageInfo>) msg.obj;
					handleMessageInfos(temp);
					break;
				default:
					break;
				}
			}

		};
		PushManager2 pm2 = PushManager2.getInstance(this.context);
		pm2.addHandlerForWhat(61000, this.backgroundHandler);
		pm2.addHandlerForWhat(61002, this.backgroundHandler);
	}

	private void handleMessageInfos(ArrayList<MessageInfo> messageInfos) {
		if (messageInfos == null || this.resultHandler == null) {
			return;
		}
		PushLogger.log(logTag + " handleMessageInfos filter before size:" + messageInfos.size());
		ArrayList<MessageInfo> realpmInfos = null;
		// Without a filter, realpmInfos stays null and nothing is fetched.
		if (this.messageFilter == null) {
			realpmInfos = null;
		} else {
			realpmInfos = this.messageFilter.filterList(messageInfos);
		}
		if (realpmInfos != null) {
			PushLogger.log(logTag + " handleMessageInfos filter after size:" + realpmInfos.size());
			final ArrayList<MessageInfo> finalInfos = realpmInfos;
			Runnable toRun = new Runnable() {

				@Override
				public void run() {
					if (finalInfos == null) {
						return;
					}
					for (MessageInfo mi : finalInfos) {
						// Ids already pending, including repeats within the same batch, are
						// skipped; for example, a batch with ids 3, 3, 7 starts two requests.
						if (addIfAbsent(mi)) {
							fetchMessageFromNet(mi);
						}
					}
				}
			};
			this.resultHandler.post(toRun);
		}
	}

	private void fetchMessageFromNet(final MessageInfo info) {
		try {
			// The target url comes from the url field of the message's response params, but the
			// request body is built from createParams, not from those params; a parse or build
			// failure goes to the catch below.
			JSONObject json = new JSONObject(info.getResponseParams());
			String url = json.optString("url");
			json = super.createParams();
			JsonResultRequest requset = new JsonResultRequest(url, encodeParams(json), new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					PushLogger.log(logTag + " getMessageFromNet onResponse:" + response.toString());
					// Both fields are copied into a Bundle because the result handler reads them
					// from msg.getData(), not from the response.
					int invalid = response.optInt("invalid");
					String msgData = response.optString("message");
					if (resultHandler != null) {
						Message msgSuc = new Message();
						msgSuc.what = 64000;
						msgSuc.obj = info;
						Bundle bundle = new Bundle();
						bundle.putInt("invalid", invalid);
						bundle.putString("key_get_msg_data", msgData);
						msgSuc.setData(bundle);
						resultHandler.sendMessage(msgSuc);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					PushLogger.log(logTag + " getMessageFromNet onError:" + error.toString());
					// Callbacks arriving after destroy see a null resultHandler and send nothing.
					if (resultHandler != null) {
						Message msgSuc = new Message();
						msgSuc.what = 64001;
						msgSuc.obj = info;
						resultHandler.sendMessage(msgSuc);
					}
				}
			});
			requestQueue.add(requset);
		} catch (Exception e) {
			e.printStackTrace();
			if (resultHandler != null) {
				Message msgSuc = new Message();
				msgSuc.what = 64001;
				msgSuc.obj = info;
				resultHandler.sendMessage(msgSuc);
			}
		}
	}

	private boolean addIfAbsent(MessageInfo info) {
		if (info == null || pendingMessages == null) {
			return false;
		}
		for (MessageInfo mi : pendingMessages) {
			if (mi != null && mi.getMessageId() == info.getMessageId()) {
				return false;
			}
		}
		pendingMessages.add(info);
		return true;
	}

	public void destroy() {
		this.destroyed = true;

		this.requestQueue = null;
		// context is still needed here to reach PushManager2, so it is cleared last.
		PushManager2.getInstance(this.context).unregisterHandler(this.backgroundHandler);
		this.backgroundHandler = null;
		this.resultHandler = null;
		this.context = null;
	}

	public synchronized static void releaseInstance() {
		if (instance != null) {
			instance.destroy();
			instance = null;
		}
	}

	@Override
	protected String getServiceName() {
		return null;
	}

}
