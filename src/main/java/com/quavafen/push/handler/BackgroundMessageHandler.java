/*
 * Receives batches of push messages on the push looper thread, filters them, and hands each new
 * one to a strategy chain on the main handler's thread, then marks it handled when the chain
 * reports success. The background handler is registered with PushManager2 for codes 61000 (a map
 * holding the list) and 61002 (a bare list), and handleMessageInfos filters the list and posts a
 * Runnable to the main handler. That Runnable records each message in pendingMessages by message
 * id, so a message already in flight is not dispatched twice. The main handler is given to the
 * chain through bindHandler and processes codes 64000 and 64001, which clear the pending entry
 * and, on success, persist the read and handled flags.
 */
package com.quavafen.push.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quavafen.push.PushManager2;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.filter.MessageFilter;
import com.quavafen.push.data.filter.OperateMessageFilter;
import com.quavafen.push.strategy.MessageHandler;
import com.quavafen.push.strategy.StrategyFactory;
import com.quavafen.push.thread.PushLooperHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class BackgroundMessageHandler {

	private static BackgroundMessageHandler instance;

	private final boolean debugEnabled = false;
	private final String logTag = "PushMessageBackgroundHandler";

	private Context context;
	private MessageHandler pushManager;

	private Handler backgroundHandler;
	private Handler mainHandler;

	private MessageFilter<MessageInfo> messageFilter;

	/**
	 * Messages dispatched but not yet answered by 64000 or 64001, matched by getMessageId; it is
	 * changed only in the Runnable and the main handler callback, both on the main handler's
	 * thread.
	 */
	private ArrayList<MessageInfo> pendingMessages;

	/**
	 * Set by destroy; both handlers check it first, so anything still queued is dropped.
	 */
	private boolean destroyed = false;

	private BackgroundMessageHandler(Context context) {
		this.context = context;
		// The chain must exist before initMainHandler, which binds the main handler to it.
		this.pushManager = StrategyFactory.getMainChain(this.context);
		initMessageFilter();
		initMainHandler();
		initBackgroundHandler();
		pendingMessages = new ArrayList<MessageInfo>();
	}

	public synchronized static BackgroundMessageHandler getInstance(Context context) {
		if (instance == null) {
			instance = new BackgroundMessageHandler(context);
		}
		return instance;
	}

	private void initMessageFilter() {
		this.messageFilter = new OperateMessageFilter(this.context);
	}

	private void initMainHandler() {
		// A Handler built with no looper argument uses the looper of the thread calling
		// getInstance, and that is where dispatch runs and results are processed.
		this.mainHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (destroyed) {
					return;
				}
				switch (msg.what) {
				case 64000: // message handled successfully
				case 64001: // message handling failed
					if (msg.obj == null || !(msg.obj instanceof MessageInfo) || pendingMessages == null) {
						return;
					}
					MessageInfo info = (MessageInfo) msg.obj;

					// When a pending entry matches, it replaces the incoming object, so the flags
					// below are set on the instance that was dispatched; otherwise the incoming
					// object is used as is.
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
						// The getHasHandle check stops a repeated success for the same message
						// from being written again through updateMessage.
						if (!info.getHasHandle()) {
							info.setHasRead(true);
							info.setHasHandle(true);
							PushManager2.getInstance(context).updateMessage(info, false);
						}
					}
					break;
				default:
					break;
				}
			}
		};
		this.pushManager.bindHandler(this.mainHandler);
	}

	private void initBackgroundHandler() {
		this.backgroundHandler = new Handler(PushLooperHolder.getInstance().getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				if (destroyed) {
					return;
				}
				ArrayList<MessageInfo> messageInfos = null;
				switch (msg.what) {
				case 61000: // all messages, delivered in a map
					// A null or other payload type is ignored; the list under key_all_message_info
					// may itself be null, which handleMessageInfos tolerates.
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
		if (this.mainHandler == null || this.pushManager == null || messageInfos == null) {
			return;
		}
		ArrayList<MessageInfo> realpmInfos = null;
		if (this.messageFilter != null) {
			// With no filter, realpmInfos stays null and nothing is dispatched.
			realpmInfos = this.messageFilter.filterList(messageInfos);
		}
		if (realpmInfos != null) {
			final ArrayList<MessageInfo> finalInfos = realpmInfos;
			Runnable toRun = new Runnable() {

				@Override
				public void run() {
					if (pushManager == null || finalInfos == null) {
						return;
					}
					for (MessageInfo mi : finalInfos) {
						// A message whose id is already pending is skipped; if dispatch returns
						// false, the entry is removed at once so a later batch can dispatch it
						// again.
						if (addIfAbsent(mi)) {
							if (!pushManager.dispatch(mi)) {
								pendingMessages.remove(mi);
							}
						}
					}
				}
			};
			this.mainHandler.post(toRun);
		}
	}

	/**
	 * Returns true only when info is non-null and no pending entry shares its id, and then appends
	 * it; for example, with pending ids {5, 9}, an info with id 9 returns false and leaves the
	 * list unchanged.
	 */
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
		// Setting the flag first makes messages already queued to either handler return
		// immediately.
		this.destroyed = true;

		// context is still needed here to reach PushManager2, so it is cleared last.
		PushManager2.getInstance(this.context).unregisterHandler(this.backgroundHandler);
		this.backgroundHandler = null;
		this.mainHandler = null;
		this.context = null;
	}

	/**
	 * The next getInstance after this builds a fresh instance with new handlers and an empty
	 * pending list.
	 */
	public synchronized static void releaseInstance() {
		if (instance != null) {
			instance.destroy();
			instance = null;
		}
	}

}
