/*
 * Helpers the push tests share over one Robolectric application. reset drops the push singletons
 * and the static strategy chains, so the next use rebuilds them with the current test's context.
 * deliver hands a JSON payload to the push SDK's test entry and then runs the MainService commands
 * the app queued while handling it. until polls a condition and drains those service starts
 * between checks. The query helpers read the message store through PushManager2's asynchronous
 * callback, and read notifications, started services and started activities from Robolectric
 * shadows. The started-service and started-activity queues are consumed as they are read, so each
 * queued intent is seen by one caller only.
 */
package com.quavafen.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.quavafen.base.net.HttpRequestFactory;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.handler.BackgroundMessageHandler;
import com.quavafen.push.handler.GetMessageHandler;
import com.quavafen.push.handler.MainDialogHandler;
import com.quavafen.push.handler.NotificationHandler;
import com.quavafen.push.strategy.StrategyFactory;
import com.quavafen.quavafen.MainService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import testsupport.Stand;

/**
 * What the push tests share: the push singletons made afresh over this test's application (they keep
 * the context of the test that built them), payloads delivered through the Getui stand-in, and the
 * services the app starts run as the system would.
 */
public final class Pushes {

	/**
	 * Shared by the whole JVM run rather than reset per test, so names made by id stay distinct
	 * even though the Robolectric clocks restart for each test.
	 */
	private static final AtomicLong SEQ = new AtomicLong();

	private Pushes() {
	}

	/** A name no other test of this run uses (the clocks under Robolectric restart each test). */
	public static String id(String prefix) {
		// With prefix "Body", the first call in the run gives "Body1" and the next call from any
		// test gives "Body2".
		return prefix + SEQ.incrementAndGet();
	}

	/** Drops the push singletons, so the next use builds them over this test's application. */
	public static void reset() {
		NotificationHandler.releaseInstance();
		BackgroundMessageHandler.releaseInstance();
		GetMessageHandler.releaseInstance();
		MainDialogHandler.releaseInstance();
		PushManager2.destroyInstance();
		// The strategy chains are private statics with no release method, so they are nulled by
		// reflection; these field names must follow any rename in StrategyFactory.
		ReflectionHelpers.setStaticField(StrategyFactory.class, "mainChain", null);
		ReflectionHelpers.setStaticField(StrategyFactory.class, "floatWinChain", null);
		// Volley holds a request back while one to the same url awaits delivery; a delivery the last
		// test's main looper dropped would hold back the log requests (one url) for good.
		Map<?, ?> waiting = ReflectionHelpers.getField(HttpRequestFactory.getRequestQueue(app()), "mWaitingRequests");
		// Cleared under the map's own lock, because the request queue's worker threads may use the
		// same map at the same time.
		synchronized (waiting) {
			waiting.clear();
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Hands the payload to the app's Getui intent service, as the push platform would. */
	public static void deliver(String payload) {
		PushManager.deliverMessageForTest(app(), payload);
		// Starting a service only queues an intent on the shadow application, so running the queue
		// here means the app's reaction to the payload has begun when deliver returns.
		runServices();
	}

	/** Starts each MainService command the app asked for since the last call. */
	public static void runServices() {
		for (Intent intent : startedServices()) {
			// Starts of other services are drained and dropped here, so a test that needs them
			// must call startedServices before anything calls runServices.
			if (MainService.class.getName().equals(intent.getComponent().getClassName())) {
				// Each intent gets a fresh service instance that is created and sent one command,
				// with start id 1 every time.
				Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
			}
		}
	}

	/** The services the app asked to start since the last look, oldest first. */
	public static List<Intent> startedServices() {
		List<Intent> out = new ArrayList<>();
		Intent intent;
		// getNextStartedService removes the intent it returns, so a later call yields only starts
		// made after this one.
		while ((intent = Shadows.shadowOf(app()).getNextStartedService()) != null) {
			out.add(intent);
		}
		return out;
	}

	/** The last activity of this type the app started since the last look, or null. */
	public static Intent startedActivity(Class<?> type) {
		Intent found = null;
		Intent next;
		// The whole queue is drained: activities of other types are discarded, and when several
		// match, the latest one wins.
		while ((next = Shadows.shadowOf(app()).getNextStartedActivity()) != null) {
			// Intents without an explicit component are skipped instead of failing the comparison.
			if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
				found = next;
			}
		}
		return found;
	}

	/** Waits for the condition while running the services the app starts meanwhile. */
	public static void until(String what, BooleanSupplier condition) {
		Stand.until(what, () -> {
			// Services run before every check, so work the app queued since the last check has
			// already started when the condition is read.
			runServices();
			return condition.getAsBoolean();
		});
	}

	/** The messages in the store (PushManager2's cache, loaded from the database on first use). */
	public static List<MessageInfo> stored() {
		AtomicReference<List<MessageInfo>> out = new AtomicReference<>();
		// The reply can arrive later through the callback; only the reply with code 61002 carries
		// the list, and replies with any other code are ignored.
		PushManager2.getInstance(app()).queryMessages(false, (what, msgs) -> {
			if (what == 61002) {
				out.set(msgs);
			}
		});
		// The wait ends on any non-null list, so an empty store returns an empty list instead of
		// timing out.
		Stand.until("the stored messages", () -> out.get() != null);
		return out.get();
	}

	/** The stored message with this title, or null. */
	public static MessageInfo stored(String title) {
		for (MessageInfo m : stored()) {
			// Returns the first match in the store's order.
			if (title.equals(m.getTitle())) {
				return m;
			}
		}
		return null;
	}

	/** The posted notification with this title, or null. */
	public static Notification notification(String title) {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
			// String.valueOf turns a missing title into the text "null" instead of throwing, so a
			// notification without a title simply doesn't match.
			if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
				return n;
			}
		}
		return null;
	}
}
