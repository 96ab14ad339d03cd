/*
 * Tests an operate-7 push that opens a web page as a dialog. After the message is stored and the
 * looper has settled, no DialogWebViewActivity may have started while MainActivity is not the top
 * task. The test then makes the shadow activity manager report MainActivity on top, builds that
 * activity and advances the main looper by one second. It expects the dialog to start with the
 * pushed htmlUrl, with the parameter object wrapped in a JSON array, and the message to end up
 * handled.
 */
package com.quavafen.push.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.quavafen.push.Pushes;
import com.quavafen.quavafen.MainActivity;
import com.quavafen.webview.DialogWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class MainDialogHandlerTest {

	@Before
	public void setUp() {
		Stand.server();
		Pushes.reset();
	}

	@Test
	public void anOperatePageWaitsForTheMainScreenAndOpensAsAWebDialog() {
		String title = Pushes.id("dialog");
		// Built from the test server's base URL and the hash of a unique title, so each run gets
		// its own page path.
		String url = Stand.server().baseUrl() + "live_service/pages/" + title.hashCode() + ".jsp";
		Pushes.deliver("{\"title\":\"" + title + "\",\"notifyType\":0,\"responseType\":0,\"responseParams\":{\"operate\":7,"
				+ "\"operateParams\":{\"key\":\"k\",\"htmlUrl\":\"" + url + "\",\"parameter\":{\"n\":1}}}}");
		Pushes.until("the stored message", () -> Pushes.stored(title) != null);
		Stand.settle();
		// The dialog is held back while no running task shows MainActivity on top.
		assertNull(Pushes.startedActivity(DialogWebViewActivity.class));

		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(Pushes.app(), MainActivity.class);
		ActivityManager am = (ActivityManager) Pushes.app().getSystemService(Context.ACTIVITY_SERVICE);
		// Makes the system report a running task whose top activity is MainActivity.
		Shadows.shadowOf(am).setTasks(Collections.singletonList(task));
		Robolectric.buildActivity(MainActivity.class).setup();
		// Runs the main-looper work that is due within the next second, so posts delayed after
		// MainActivity starts can run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent[] shown = new Intent[1];
		// A one-element array lets the lambda keep the intent it found, because startedActivity
		// drains the queue and a second call would return null.
		Stand.until("the web dialog", () -> (shown[0] = Pushes.startedActivity(DialogWebViewActivity.class)) != null);
		assertEquals(url, shown[0].getStringExtra("key_url"));
		// The parameter object {"n":1} arrives wrapped in a JSON array.
		assertEquals("[{\"n\":1}]", shown[0].getStringExtra("key_data"));
		Pushes.until("the handled message", () -> Pushes.stored(title).getHasHandle());
	}
}
