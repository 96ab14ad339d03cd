/*
 * Posts a system notification for each newly arrived push message that passes a channel filter.
 * The handler on the push looper receives PushManager2 code 61000 and reads the message under
 * key_new_message_info. If ChannelMessageFilter with mask 1 does not drop it, loadIconAndNotify
 * asks Universal Image Loader for the icon, scaled to the platform's large-icon size. The loaded,
 * failed and cancelled callbacks all call showNotification, passing a null bitmap when there is no
 * image. Tapping the notification starts MainService with action_handle_message and the message as
 * an extra.
 */
package com.quavafen.push.handler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.quavafen.push.PushLogger;
import com.quavafen.push.PushManager2;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.filter.ChannelMessageFilter;
import com.quavafen.push.data.filter.MessageFilter;
import com.quavafen.push.thread.PushLooperHolder;
import com.quavafen.quavafen.MainService;
import com.quavafen.quavafen.R;

import java.util.HashMap;

public class NotificationHandler {

	private static NotificationHandler instance;

	private final boolean debugEnabled = false;
	private final String logTag = "PushMessageNotificationHandler";

	private Context context;

	private Handler handler;

	private MessageFilter<MessageInfo> messageFilter;

	private boolean destroyed = false;

	private NotificationHandler(Context context) {
		this.context = context;
		initMessageFilter();
		initHandler();
	}

	public synchronized static NotificationHandler getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationHandler(context);
		}
		return instance;
	}

	private void initMessageFilter() {
		ChannelMessageFilter messageFilter = new ChannelMessageFilter();
		messageFilter.setChannelMask(1);
		this.messageFilter = messageFilter;
	}

	private void initHandler() {
		this.handler = new Handler(PushLooperHolder.getInstance().getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				if (destroyed) {
					return;
				}
				Object object;
				MessageInfo info;
				switch (msg.what) {
				case 61000: // a newly arrived message, delivered in a map
					// Only key_new_message_info is read here, while the other handlers read
					// key_all_message_info from the same code; a map without this key produces no
					// notification.
					if (msg.obj == null || !(msg.obj instanceof HashMap<?, ?>)) {
						object = null;
					} else {
						HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
						object = map.get("key_new_message_info");
					}
					if (object != null) {
						info = (MessageInfo) object;
						PushLogger.log(logTag + " filter:" + info.toString());
						boolean block = false;
						if (messageFilter != null) {
							block = messageFilter.shouldDrop(info);
						}
						if (!block) {
							loadIconAndNotify(info);
							PushLogger.log(logTag + " sendNotification:" + info.toString());
						}
					}
					break;
				default:
					break;
				}
			}

		};
		PushManager2.getInstance(this.context).addHandlerForWhat(61000, this.handler);
	}

	private void loadIconAndNotify(final MessageInfo info) {
		if (info == null || this.context == null || info == null) {
			return;
		}

		// cacheOnDisk keeps fetched icons for later use, and the preProcessor resizes each decoded
		// bitmap to the large-icon width and height without keeping its aspect ratio.
		DisplayImageOptions dio = new DisplayImageOptions.Builder().cacheOnDisk(true).preProcessor(new BitmapProcessor() {

			@Override
			public Bitmap process(Bitmap bitmap) {
				if (context != null) {
					Resources res = context.getResources();
					int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
					int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
				}
				return bitmap;
			}
		}).build();

		ImageLoader.getInstance().loadImage(info.getIconUrl(), dio, new ImageLoadingListener() {

			// The notification is still posted without an icon, so an unreachable icon url does
			// not suppress it.
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				showNotification(info, null);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				showNotification(info, loadedImage);
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				showNotification(info, null);
			}

		});
	}

	private void showNotification(MessageInfo info, Bitmap bitmap) {
		if (this.context == null || info == null) {
			return;
		}

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent callBackIntent = new Intent();
		callBackIntent.setAction("action_handle_message");
		callBackIntent.setClass(context, MainService.class);
		callBackIntent.addCategory("category_push");
		callBackIntent.setData(Uri.parse("push://" + System.currentTimeMillis() + info.getMessageId()));
		callBackIntent.putExtra("key_handle_message_info", info);

		PendingIntent pi = PendingIntent.getService(context, 0, callBackIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification noti = new NotificationCompat.Builder(context).setLargeIcon(bitmap)
				.setSmallIcon(R.drawable.push_notification_message_icon_small).setAutoCancel(true)
				.setTicker(context.getResources().getString(R.string.push_center_notification_ticker_text))
				.setContentTitle(info.getTitle()).setContentText(info.getContent()).setContentIntent(pi)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/"
						+ R.raw.sound_push))
				.build();

		// The tag is logTag and the id is the message id cast to int, so a second notification for
		// the same message replaces the first.
		nm.notify(logTag, (int) info.getMessageId(), noti);
	}

	public void destroy() {
		// Messages already queued on the push looper see the flag and return.
		this.destroyed = true;

		PushManager2.getInstance(this.context).unregisterHandler(this.handler);
		this.handler = null;
		this.context = null;
	}

	public synchronized static void releaseInstance() {
		if (instance != null) {
			instance.destroy();
			instance = null;
		}
	}

}
