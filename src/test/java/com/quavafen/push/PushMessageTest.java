/*
 * Tests push handling through the Pushes helper. Each test delivers JSON payloads and waits for a
 * notification or stored message found by the title "T " plus its id. It then checks the stored
 * MessageInfo fields, started activities or the server's push logs. jump builds a message that
 * opens a web page named after the id with a chosen notifyType, and gift builds an operate message
 * of a chosen type. setUp starts the server and clears push state before each test.
 */
package com.quavafen.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;

import com.quavafen.carlife.map.activity.MapActivity;
import com.quavafen.gift.GiftActivity;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.floatwind.MessageFloatActivity;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.CompActionBar;
import com.quavafen.webview.ContentWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

import backend.PushApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	@Before
	public void setUp() {
		// The server is obtained before Pushes.reset, so the reset starts from a running server.
		Stand.server();
		Pushes.reset();
	}

	@Test
	public void aDeliveredMessageIsStoredAndPostsANotification() {
		String id = Pushes.id("note");
		// NotifyType 1 posts a notification. The payload's responseType 2 is what the stored
		// message must report.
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
		// Sending the notification's PendingIntent only queues work. Running the services is what
		// starts the web screen and writes the click log.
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
		// Unlike jump, this payload uses responseType 1 with view parameters. Its window texts
		// carry the id so the assertion can find them.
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
		// NotifyType 2 is stored without a notification and 3 posts one. Waiting for the later
		// loud notification gives the earlier silent message time to be stored.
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
		// The same payload was delivered twice, so matching by title proves the second copy was
		// not stored.
		long count = Pushes.stored().stream().filter(m -> ("T " + id).equals(m.getTitle())).count();
		assertEquals(1, count);
	}

	@Test
	public void theGasMapsRechargeButtonTakesOnlyItsOwnTypeOfOperateMessage() {
		String gas = Pushes.id("gasgift");
		String older = Pushes.id("older");
		String newer = Pushes.id("newer");
		// All three share one operate code, and the type-1 message sits between two type-2
		// messages. Neither the oldest nor the newest is the one the map must pick.
		Pushes.deliver(gift(older, 2));
		Pushes.deliver(gift(gas, 1));
		Pushes.deliver(gift(newer, 2));
		// Only the type-2 messages are awaited; the type-1 message was delivered before the newer
		// one.
		Pushes.until("the stored messages", () -> Pushes.stored("T " + newer) != null && Pushes.stored("T " + older) != null);
		// The map screen is opened directly with list value 4.
		Intent open = new Intent(Pushes.app(), MapActivity.class).putExtra(MapActivity.EXTRA_MAP_LIST_VALUE, 4);
		MapActivity map = Robolectric.buildActivity(MapActivity.class, open).setup().get();
		CompActionBar bar = map.findViewById(R.id.actionbar);
		// The action bar keeps its current message in a private field, read here by reflection.
		Stand.until("the gas gift message", () -> ReflectionHelpers.getField(bar, "curMessageInfo") != null);
		bar.findViewById(R.id.actionbar_menu_item_1).performClick();
		assertEquals(4, Pushes.startedActivity(GiftActivity.class).getIntExtra("gift_type", 0));
		Stand.until("the handled message", () -> Pushes.stored("T " + gas).getHasHandle());
		// Handling the chosen message must leave both type-2 messages unhandled.
		assertFalse(Pushes.stored("T " + older).getHasHandle() || Pushes.stored("T " + newer).getHasHandle());
	}

	private static String gift(String id, int type) {
		// These payloads have no server_id or content; the title alone identifies them.
		return "{\"title\":\"T " + id + "\",\"notifyType\":0,\"responseType\":0,\"responseParams\":{\"operate\":13,"
				+ "\"operateParams\":{\"type\":\"" + type + "\"}}}";
	}

	private static String jump(String id, int notifyType) {
		// Every jump payload opens a web page whose URL is unique to the id, so the click test can
		// compare key_url exactly.
		return "{\"server_id\":\"" + id + "\",\"title\":\"T " + id + "\",\"content\":\"C " + id + "\",\"notifyType\":"
				+ notifyType + ",\"responseType\":2,\"client_stat\":1,\"type\":7,\"responseParams\":{\"launch\":"
				+ "\"launch_vc_webView\",\"launchParams\":{\"htmlUrl\":\"" + page(id) + "\"}}}";
	}

	private static String page(String id) {
		return Stand.server().baseUrl() + "live_service/pages/" + id + ".jsp";
	}

	/**
	 * Scans every server log entry and returns true on the first whose type and content id both
	 * match; with no match it returns false.
	 */
	private static boolean logged(String type, String id) {
		for (Map<String, Object> log : Stand.server().module(PushApi.class).logs()) {
			if (type.equals(log.get("log_type")) && id.equals(log.get("contentid"))) {
				return true;
			}
		}
		return false;
	}
}
