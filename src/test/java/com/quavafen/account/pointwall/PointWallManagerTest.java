/*
 * Drives the daily check-in and the point wall from end to end under Robolectric. Each test signs
 * a user in on the test server and opens the check-in page from the mine tab. It then calls the
 * page's JavaScript bridge directly and reads the results from the shadow AlarmManager,
 * NotificationManager, DownloadManager and package manager. The reminder switch never sets the
 * alarm itself: the alarm appears only after MainService is started with the check-in action, so
 * every test that needs the alarm goes through runMainService. When the alarm fires,
 * PointWallBroadcastReceiver posts a reminder or stays quiet, and in both cases the next alarm
 * lies a day or more ahead.
 */
package com.quavafen.account.pointwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.quavafen.fragment.MineTab;
import com.quavafen.quavafen.AppConstants;
import com.quavafen.quavafen.MainActivity;
import com.quavafen.quavafen.MainService;
import com.quavafen.quavafen.R;
import com.quavafen.webview.ContentWebViewActivity;
import com.quavafen.webview.appinterface.WebAppInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;

import backend.AccountApi;
import backend.PointsApi;
import testsupport.LegacyStorageRequest;
import testsupport.Stand;

/** Daily check-in with its reminder alarm and notification, and the point wall's download-to-earn apps. */
@RunWith(RobolectricTestRunner.class)
public class PointWallManagerTest {

	/**
	 * Path relative to the server's base URL; both the daily-task click and the reminder
	 * notification must open base URL plus this path.
	 */
	private static final String CHECKIN_PAGE = "miles_service/pages/daily_checkin/daily_checkin.jsp";

	/** The manager keeps the application it was made with (and its receivers): made anew for this test's. */
	@Before
	public void setUp() {
		// ReflectionHelpers sets the field by its name, so renaming that static field in
		// PointWallManager breaks every test in this class.
		ReflectionHelpers.setStaticField(PointWallManager.class, "instance", null);
	}

	@Test
	public void checkingInRecordsTheTimeAndTheReminderSetsTheAlarmThatSparesTheCheckedInAndArmsTheNext() {
		signInWithReminder();
		WebAppInterface page = checkinPage();
		// Taken before checkinFinish, so the recorded check-in time can only be equal to it or
		// later.
		long before = System.currentTimeMillis();
		page.checkinFinish();
		assertTrue(PointWallManager.getInstance(app()).getLastCheckinTime() >= before);

		// 1 turns the reminder on and 0 turns it off; either way the alarm only changes once
		// MainService has run.
		page.checkinRemindSwitch(1);
		ShadowAlarmManager.ScheduledAlarm alarm = remindAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		// The alarm must be the next 08:00 in local time. For example, if before is 09:30, today's
		// 08:00 has passed, so the trigger is tomorrow at 08:00, which is still within before plus
		// one day.
		assertTrue(alarm.triggerAtTime > before && alarm.triggerAtTime <= before + AlarmManager.INTERVAL_DAY);
		assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(PointWallBroadcastReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// fireAlarm sends the saved PendingIntent to the receiver, and settle lets its work
		// finish. The user has already checked in, so no notification may appear, yet the next
		// day's alarm must still be set.
		alarms().fireAlarm(alarm);
		Stand.settle();
		// The receiver's class name is the notification tag and 10086 is the id; the second test
		// reads the same pair.
		assertNull(notifications().getNotification(PointWallBroadcastReceiver.class.getName(), 10086));
		assertTrue(alarms().peekNextScheduledAlarm().triggerAtTime >= before + AlarmManager.INTERVAL_DAY);
	}

	@Test
	public void theAlarmRemindsAUserNotCheckedInAndTheNotificationOpensTheCheckinPage() {
		signInWithReminder();
		checkinPage().checkinRemindSwitch(1);
		long fired = System.currentTimeMillis();
		alarms().fireAlarm(remindAlarm());
		Stand.settle();
		Notification n = notifications().getNotification(PointWallBroadcastReceiver.class.getName(), 10086);
		assertEquals("每日签到", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ContentWebViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Stand.server().baseUrl() + CHECKIN_PAGE, open.getStringExtra("key_url"));
		// Firing alone must re-arm the alarm; the test does not run MainService again here.
		assertTrue(alarms().peekNextScheduledAlarm().triggerAtTime >= fired + AlarmManager.INTERVAL_DAY);
	}

	@Test
	public void turningTheReminderOffCancelsTheAlarm() {
		signInWithReminder();
		WebAppInterface page = checkinPage();
		page.checkinRemindSwitch(1);
		remindAlarm();
		page.checkinRemindSwitch(0);
		runMainService();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	@Config(shadows = LegacyStorageRequest.class)
	public void aPointWallAppDownloadedAndInstalledIsCreditedAndLaunchedOnce() throws Exception {
		// Download-to-earn path: the bridge queues the APK, the completion broadcast starts the
		// installer, and the package-added broadcast credits the install and opens the app.
		String user = signInWithReminder();
		String pkg = "com.example.pointwall.reader";
		String url = Stand.server().baseUrl() + "miles_service/pointwall/" + pkg + ".apk";
		checkinPage().downloadFile("阅读助手", url, pkg);
		assertEquals("已开始下载应用，后台可查看进度", ShadowToast.getTextOfLatestToast());

		DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		long id;
		// The first row of an unfiltered query is taken as this test's download; its id ties the
		// completion broadcast to it.
		try (Cursor c = dm.query(new DownloadManager.Query())) {
			assertTrue(c.moveToFirst());
			assertEquals(url, c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
			id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
		}
		// The test sends the completion broadcast itself, carrying the id that was queued.
		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		Stand.settle();
		Intent install = shadowOf(app()).getNextStartedActivity();
		// On completion the app must start an install activity typed with the APK MIME type.
		assertEquals("application/vnd.android.package-archive", install.getType());

		// Gives the installed package a MAIN/LAUNCHER activity so the package-added handler can
		// resolve it and start it.
		ComponentName launcher = new ComponentName(pkg, pkg + ".MainActivity");
		ShadowPackageManager pm = shadowOf(app().getPackageManager());
		pm.addActivityIfNotPresent(launcher);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, main);
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		Stand.settle();
		assertEquals(launcher, shadowOf(app()).getNextStartedActivity().getComponent());
		// The credit reaches the server in the background, so the test polls until that package is
		// recorded for this user.
		Stand.until("the install credited", () -> Stand.server().module(PointsApi.class).installsCredited(user).contains(pkg));

		// A second add of the same package must start nothing, so the launch happens only once.
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		Stand.settle();
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A signed-in user whose reminder the stand-in keeps on, as the page's switch (funid 14) leaves it. */
	private static String signInWithReminder() {
		// A fresh phone number gives a new account each time, so earlier tests' check-ins and
		// credits do not carry over.
		String phone = MineTab.newPhone();
		MineTab.signIn(phone, "Checker");
		AccountApi account = Stand.server().module(AccountApi.class);
		String user = account.userIdByPhone(phone);
		// Sets checkinremind to 1 on the server record after sign-in, so the receiver sees a user
		// who wants reminders.
		account.updateUser(user, Collections.singletonMap("checkinremind", 1));
		return user;
	}

	/** The check-in page, opened from the mine tab's daily task 每日签到; its bridge as the page calls it. */
	private static WebAppInterface checkinPage() {
		ActivityController<MainActivity> main = MineTab.open();
		RecyclerView tasks = MineTab.fragment(main.get()).getView().findViewById(R.id.fragment_mine_daily_task);
		// The task list fills in asynchronously; task returns null until the row holding 每日签到 is
		// bound.
		Stand.until("the daily task", () -> task(tasks) != null);
		task(tasks).performClick();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(Stand.server().baseUrl() + CHECKIN_PAGE, intent.getStringExtra("key_url"));
		ContentWebViewActivity page = Robolectric.buildActivity(ContentWebViewActivity.class, intent).setup().get();
		// The view under R.id.webView is the SDK's wrapper; its getView returns the platform
		// WebView whose shadow holds the registered bridges.
		WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webView)).getView();
		return (WebAppInterface) shadowOf(web).getJavascriptInterface(WebAppInterface.NAME_WEBAPPINTERFACE);
	}

	private static View task(RecyclerView tasks) {
		// Scans only the children that are attached now, not the whole adapter.
		for (int i = 0; i < tasks.getChildCount(); i++) {
			if (Stand.texts(tasks.getChildAt(i)).contains("每日签到")) {
				return tasks.getChildAt(i);
			}
		}
		return null;
	}

	/** The switch's delayed start of MainService runs, and the alarm it sets. */
	private static ShadowAlarmManager.ScheduledAlarm remindAlarm() {
		runMainService();
		// Fails here rather than later if running MainService set no alarm.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertTrue(alarm != null);
		return alarm;
	}

	private static void runMainService() {
		// The switch starts MainService after a delay, so the main looper is advanced five seconds
		// first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent start;
		// Takes started-service intents off the queue until one has the check-in alarm action,
		// discarding other starts. If none matches, start ends as null and the assertion below
		// fails.
		do {
			start = shadowOf(app()).getNextStartedService();
		} while (start != null && !AppConstants.ActionNames.ACTION_ALARM_CHECK_IN.equals(start.getAction()));
		assertTrue(start != null && start.getComponent().getClassName().equals(MainService.class.getName()));
		// Robolectric never runs started services by itself, so the service is built and given the
		// start command here.
		Robolectric.buildService(MainService.class, start).create().startCommand(0, 1);
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	private static org.robolectric.shadows.ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}
}
