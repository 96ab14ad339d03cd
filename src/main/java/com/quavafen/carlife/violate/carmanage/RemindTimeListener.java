/*
 * Callback for a remind-time upload, receiving the saved time string or an error text.
 */
package com.quavafen.carlife.violate.carmanage;

/**
 * 设置提醒时间监听器
 */
public interface RemindTimeListener {
	public void onRemindTimeSaved(String remindTime);
	public void onRemindTimeFailed(String message);
}
