/*
 * Tests a pushed placeholder with no body. Its responseType 3 payload carries only a URL on the
 * test server. The app must fetch the full message from that URL, post its notification and store
 * it with its server id, and mark the placeholder as handled. When the fetch finds no message,
 * only the handled placeholder stays in the store. Each test resets the push singletons first, so
 * handlers from earlier tests don't keep an older context.
 */
package com.quavafen.push.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import com.quavafen.push.PushManager2;
import com.quavafen.push.Pushes;
import com.quavafen.push.data.MessageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.PushApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class GetMessageHandlerTest {

	private PushApi push;

	@Before
	public void setUp() {
		// The PushApi module is taken from the shared test server; publishMessage and messageUrl
		// below give the id and URL the app will fetch.
		push = Stand.server().module(PushApi.class);
		Pushes.reset();
	}

	@Test
	public void aMessageWithoutABodyGetsItFromTheStandIn() {
		String title = Pushes.id("Body");
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("title", title);
		body.put("content", "fetched " + title);
		body.put("notifyType", 1);
		body.put("responseType", 2);
		body.put("responseParams", "{\"launch\":\"launch_vc_toast\",\"launchParams\":{\"content\":\"x\"}}");
		String id = push.publishMessage(body);
		// The placeholder's title gets an "E " prefix, so the placeholder and the fetched message
		// can be told apart in the store.
		Pushes.deliver(empty("E " + title, push.messageUrl(id)));
		Pushes.until("the fetched message's notification", () -> Pushes.notification(title) != null);
		assertEquals("fetched " + title, Pushes.notification(title).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		MessageInfo fetched = Pushes.stored(title);
		assertEquals(id, fetched.getServerId());
		assertTrue(Pushes.stored("E " + title).getHasHandle());
		// Reloading with true drops the handled placeholder from the store, while the fetched
		// message stays.
		PushManager2.getInstance(Pushes.app()).reloadMessages(true);
		assertNull(Pushes.stored("E " + title));
		assertNotNull(Pushes.stored(title));
	}

	@Test
	public void anUnknownBodyStoresNothingMore() {
		String title = Pushes.id("Gone");
		// A URL for which the server holds no message; the title's hash keeps the path specific to
		// this run.
		Pushes.deliver(empty(title, push.messageUrl("missing-" + title.hashCode())));
		Pushes.until("the handled placeholder", () -> Pushes.stored(title) != null && Pushes.stored(title).getHasHandle());
		// One more run of the service queue catches any start queued after the placeholder was
		// marked handled, so the count below includes its effects.
		Pushes.runServices();
		// The store holds only the placeholder; the failed fetch added nothing.
		assertEquals(1, Pushes.stored().size());
	}

	private static String empty(String title, String url) {
		// notifyType 0 and responseType 3, with the body's URL inside responseParams.
		return "{\"title\":\"" + title + "\",\"notifyType\":0,\"responseType\":3,\"responseParams\":{\"url\":\"" + url + "\"}}";
	}
}
