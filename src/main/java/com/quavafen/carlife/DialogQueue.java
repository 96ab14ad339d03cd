/*
 * Queues popup requests and shows them one at a time by posting an EventBus message for each. A
 * request is dispatched at once only when MainActivity is in the foreground, the queue is not
 * paused and nothing is already waiting; otherwise it is stored behind the waiting ones. The
 * caller must call showNext (or resume) to release the next stored request, since dispatching does
 * not advance the queue by itself. The single shared instance holds both the queue and the pause
 * flag.
 */
package com.quavafen.carlife;

import android.util.Log;

import com.quavafen.account.bean.BaseDialogInfo;
import com.quavafen.carlife.badge.BadgeInfo;
import com.quavafen.event.TypedCodeHolder;
import com.quavafen.quavafen.MainActivity;
import com.quavafen.utils.LogUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class DialogQueue {

	/**
	 * While true, enqueue only stores events and showNext does nothing; resume clears it and
	 * immediately tries to show one event.
	 */
	private boolean paused = false;

	private Queue<CarlifeEvent> queue;

	private static final String TAG = DialogQueue.class.getSimpleName();
	/**
	 * Created lazily by getInstance; reset only clears this reference, so the next getInstance
	 * builds a fresh, empty queue while earlier holders keep the old one.
	 */
	private static DialogQueue instance;

	private DialogQueue() {
		queue = new LinkedList<CarlifeEvent>();
	}

	public static DialogQueue getInstance() {
		if (instance == null) {
			synchronized (DialogQueue.class) {
				if (instance == null) {// 二次检查
					instance = new DialogQueue();
				}
			}
		}

		return instance;
	}

	/**
	 * 往队列中插入一条数据 如果没有任何数据，则立即显示
	 * 
	 * 如果Activity不在前台，则进入队列等待显示
	 */
	public void enqueue(CarlifeEvent event) {
		// 如果没有任何数据，则立即显示
		if (MainActivity.isInForeground() && !paused && queue.isEmpty()) {
			// Requiring an empty queue keeps order: a new event never jumps ahead of ones already
			// waiting.
			dispatch(event);
            Log.e(TAG, "立即显示");
		} else if (queue != null) {
			// 存储待显示对象
			Log.e(TAG, "存放显示对象事件" + event.getType());
			// A duplicate is dropped without any notice to the caller.
			if (!isDuplicate(event)) {
				queue.add(event);
			}
		}
	}

	// 只与队首比较，类型2的弹窗不视为重复
	private boolean isDuplicate(CarlifeEvent event) {
		if (event != null) {
			// The loop returns on its first pass, so only the head of the queue is compared.
			// Example: with queued types [3, 1], enqueuing type 1 compares against 3 only and is
			// added, giving [3, 1, 1].
			Iterator<CarlifeEvent> iterator = queue.iterator();
			while (iterator.hasNext()) {
				CarlifeEvent orginal = iterator.next();
					if (orginal.getType() == event.getType() && event.getType() != 2) {
						return true;
					} 
					return false;
				}
			}
		return false;
	}

	/**
	 * 从现有队列中读取一条显示，然后在队列中删除已显示过的
	 */
	public void showNext() {
		// 如果存在待显示的对象，则找出并显示
		if (queue != null && !paused) {

			// poll removes the head; on an empty queue it returns null and nothing is shown.
			CarlifeEvent event = queue.poll();
			if (event != null) {
				Log.e(TAG, "通知显示弹窗" + event.getType());
				dispatch(event);
			}
		}
	}

	private void dispatch(CarlifeEvent event) {
		if (event == null) {
			return;
		}
		// Each event type is posted as a TypedCodeHolder whose code equals that type and whose
		// type is always 2. Unknown types are silently dropped. The data casts require BadgeInfo
		// for 2, JSONObject for 3 and BaseDialogInfo for 6, or a ClassCastException is thrown.
		switch (event.getType()) {
		case 1:
			// 显示评分引导对话框
			LogUtils.error("显示评分引导");
			postRatingEvent();
			break;
		case 2:
			LogUtils.error("显示通用弹窗");
			postBadgeEvent((BadgeInfo)event.getData());
			break;
		case 3:
			LogUtils.error("显示红包");
			postRedPacketEvent((JSONObject)event.getData());
			break;
		case 4:
			LogUtils.error("打开通知权限类型");
			postPermissionEvent();
			break;
		case 5:
			LogUtils.error("权限打开失败");
			postPermissionFailEvent();
			break;
		case 6:
			postDialogEvent((BaseDialogInfo)event.getData());
			break;
		default:
			break;
		}
	}

	private void postBadgeEvent(BadgeInfo info) {
		TypedCodeHolder messageEvent = new TypedCodeHolder();
		messageEvent.setCode(2);
		messageEvent.setType(2);
		messageEvent.setData(info);
		EventBus.getDefault().post(messageEvent);
	}

	private void postRedPacketEvent(JSONObject object) {
		TypedCodeHolder messageEvent = new TypedCodeHolder();
		messageEvent.setCode(3);
		messageEvent.setType(2);
		messageEvent.setData(object);
		EventBus.getDefault().post(messageEvent);
	}

	private void postPermissionEvent() {
		TypedCodeHolder messageEvent = new TypedCodeHolder();
		messageEvent.setCode(4);
		messageEvent.setType(2);
		EventBus.getDefault().post(messageEvent);
	}

	private void postPermissionFailEvent() {
		TypedCodeHolder messageEvent = new TypedCodeHolder();
		messageEvent.setCode(5);
		messageEvent.setType(2);
		EventBus.getDefault().post(messageEvent);
	}

	private void postRatingEvent() {
		TypedCodeHolder messageEvent = new TypedCodeHolder();
		messageEvent.setCode(1);
		messageEvent.setType(2);
		EventBus.getDefault().post(messageEvent);
	}

	private void postDialogEvent(BaseDialogInfo info) {
		TypedCodeHolder messageEvent = new TypedCodeHolder();
		messageEvent.setCode(6);
		messageEvent.setType(2);
		messageEvent.setData(info);
		EventBus.getDefault().post(messageEvent);
	}

	public void resume() {
		paused = false;
		// Shows at most one waiting event; later ones stay queued until showNext is called again.
		showNext();
	}

	public void reset() {
		instance = null;
	}

	public boolean isPaused() {
		return paused;
	}

	public void pause() {
		this.paused = true;
	}

}
