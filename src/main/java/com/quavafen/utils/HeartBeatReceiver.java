/*
 * On each heart_beat_action broadcast it records a "keeplive" view and writes a log line, then
 * schedules the same action again through AlarmUtil one hour later. Each delivery therefore arms
 * the next one.
 */
package com.quavafen.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavafen.quavafen.CommonStatisticsController;

/**
 * 保活心跳广播接收器
 */
public class HeartBeatReceiver extends BroadcastReceiver {

    public static final String ACTION = "heart_beat_action";

    /**
     * Deriving the code from ACTION.hashCode gives scheduling and cancelling the same request
     * code.
     */
    public static final long REQUEST_CODE = ACTION.hashCode();

    private static final String TAG = HeartBeatReceiver.class.toString();

    @Override
    public void onReceive(Context context, Intent intent) {
        CommonStatisticsController.getInstance().logView("keeplive", "keeplive");
        LogUtils.error(TAG, "发送心跳消息");
        Intent serviceIntent = new Intent(ACTION);
        AlarmUtil.scheduleAlarm(context, System.currentTimeMillis(), REQUEST_CODE, serviceIntent);
    }

}
