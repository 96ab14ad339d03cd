/*
 * Checks that the push process arms a heartbeat alarm about an hour out, and that each beat arms
 * the next one. The RemoteService start is taken from the app's queue of started services and run
 * once. The test then reads the next alarm from the shadow alarm manager, fires its PendingIntent
 * and idles the main looper, and expects the heartbeat receiver to have scheduled another alarm
 * with the same action.
 */
package com.quavafen.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.quavafen.utils.HeartBeatReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {

	@Test
	public void thePushProcessArmsTheHeartbeatAndEachBeatArmsTheNext() throws Exception {
		Intent started = null;
		// The test starts no service itself, so the RemoteService start must already be queued
		// when it begins; if there are several, the last one is used.
		for (Intent intent : Pushes.startedServices()) {
			if (RemoteService.class.getName().equals(intent.getComponent().getClassName())) {
				started = intent;
			}
		}
		assertNotNull(started);
		Robolectric.buildService(RemoteService.class, started).create().startCommand(0, 1);
		ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) Pushes.app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm beat = alarms.getNextScheduledAlarm();
		assertNotNull(beat);
		assertEquals(HeartBeatReceiver.ACTION, Shadows.shadowOf(beat.operation).getSavedIntent().getAction());
		// A lower bound only: 59 × 60 × 1000 = 3,540,000 ms past now, which leaves slack for the
		// time spent between scheduling and this check.
		assertTrue(beat.getTriggerAtMs() > System.currentTimeMillis() + 59 * 60 * 1000);

		beat.operation.send();
		// Sending the PendingIntent posts the broadcast, and idling the main looper delivers it to
		// the receiver that has to arm the next beat.
		ShadowLooper.idleMainLooper();
		// getNextScheduledAlarm removes the alarm it returns, so the first beat is gone and a
		// non-null result here is a newly scheduled alarm.
		ShadowAlarmManager.ScheduledAlarm again = alarms.getNextScheduledAlarm();
		assertNotNull(again);
		assertEquals(HeartBeatReceiver.ACTION, Shadows.shadowOf(again.operation).getSavedIntent().getAction());
	}
}
