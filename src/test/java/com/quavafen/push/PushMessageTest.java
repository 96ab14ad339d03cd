package com.quavafen.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;

import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.floatwind.MessageFloatActivity;
import com.quavafen.quavafen.R;
import com.quavafen.webview.ContentWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import backend.PushApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	@Before
	public void setUp() {
		Stand.server();
		Pushes.reset();
	}

	@Test
	public void aDeliveredMessageIsStoredAndPostsANotification() {
		String id = Pushes.id("note");
		Pushes.deliver(jump(id, 1));
		Pushes.until("the notification", () -> Pushes.notification("T " + id) != null);
		assertEquals("C " + id, Pushes.notification("T " + id).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		MessageInfo stored = Pushes.stored("T " + id);
		assertNotNull(stored);
		assertEquals(id, stored.getServerId());
		assertEquals(2, stored.getResponseType());
	}

	@Test
	public void clickingTheNotificationOpensItsTargetAndLogsTheClick() throws Exception {
		String id = Pushes.id("jump");
		Pushes.deliver(jump(id, 1));
		Pushes.until("the notification", () -> Pushes.notification("T " + id) != null);
		Pushes.notification("T " + id).contentIntent.send();
		Pushes.runServices();
		Intent page = Pushes.startedActivity(ContentWebViewActivity.class);
		assertNotNull(page);
		assertEquals(page(id), page.getStringExtra("key_url"));
		Stand.until("the click log", () -> logged("click", id));
		assertTrue(Pushes.stored("T " + id).getHasHandle());
	}

	@Test
	public void clickingAFloatWindowMessageShowsItsWindow() throws Exception {
		String id = Pushes.id("float");
		Pushes.deliver("{\"server_id\":\"" + id + "\",\"title\":\"T " + id + "\",\"content\":\"C\",\"notifyType\":1,"
				+ "\"responseType\":1,\"responseParams\":{\"viewType\":1,\"title\":\"W " + id + "\",\"content\":\"Body "
				+ id + "\",\"buttonText\":\"OK " + id + "\"}}");
		Pushes.until("the notification", () -> Pushes.notification("T " + id) != null);
		Pushes.notification("T " + id).contentIntent.send();
		Pushes.runServices();
		Intent window = Pushes.startedActivity(MessageFloatActivity.class);
		assertNotNull(window);
		MessageFloatActivity activity = Robolectric.buildActivity(MessageFloatActivity.class, window).setup().get();
		assertTrue(Stand.texts(activity.findViewById(R.id.push_float_card)).containsAll(
				Arrays.asList("W " + id, "Body " + id, "OK " + id)));
	}

	@Test
	public void aSilentMessageIsStoredWithoutANotification() {
		String silent = Pushes.id("silent");
		String loud = Pushes.id("loud");
		Pushes.deliver(jump(silent, 2));
		Pushes.deliver(jump(loud, 3));
		Pushes.until("the notification", () -> Pushes.notification("T " + loud) != null);
		assertNotNull(Pushes.stored("T " + silent));
		assertNull(Pushes.notification("T " + silent));
	}

	@Test
	public void aRepeatedPayloadIsStoredOnce() {
		String id = Pushes.id("twice");
		Pushes.deliver(jump(id, 1));
		Pushes.deliver(jump(id, 1));
		Pushes.until("the notification", () -> Pushes.notification("T " + id) != null);
		long count = Pushes.stored().stream().filter(m -> ("T " + id).equals(m.getTitle())).count();
		assertEquals(1, count);
	}

	private static String jump(String id, int notifyType) {
		return "{\"server_id\":\"" + id + "\",\"title\":\"T " + id + "\",\"content\":\"C " + id + "\",\"notifyType\":"
				+ notifyType + ",\"responseType\":2,\"client_stat\":1,\"type\":7,\"responseParams\":{\"launch\":"
				+ "\"launch_vc_webView\",\"launchParams\":{\"htmlUrl\":\"" + page(id) + "\"}}}";
	}

	private static String page(String id) {
		return Stand.server().baseUrl() + "live_service/pages/" + id + ".jsp";
	}

	private static boolean logged(String type, String id) {
		for (Map<String, Object> log : Stand.server().module(PushApi.class).logs()) {
			if (type.equals(log.get("log_type")) && id.equals(log.get("contentid"))) {
				return true;
			}
		}
		return false;
	}
}
