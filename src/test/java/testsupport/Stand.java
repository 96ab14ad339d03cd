/*
 * Static helpers for Robolectric tests. server() starts one BackendServer for the whole JVM and
 * clears Volley's waiting requests each time it is called, and post() sends JSON straight to that
 * server through it. until() and settle() pump the main looper so that answers delivered from
 * Volley's threads reach the test, while texts() and rows() walk view trees and collect the
 * visible, non-empty TextView texts depth-first.
 */
package testsupport;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavafen.base.net.HttpRequestFactory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.BackendServer;

/**
 * What the tests share: one backend stand-in for the whole run (the app's singletons keep the base URL
 * they first read), waiting for answers that arrive on Volley's threads, and reading what a screen shows.
 */
public final class Stand {
	/**
	 * Static, so it lives across tests; only server() writes it, under the class lock.
	 */
	private static BackendServer server;

	private Stand() {
	}

	/**
	 * The backend stand-in, started once; the app's ServerConfig points at it. Volley holds a request
	 * back while one to the same url awaits delivery, and the main looper of the last test dropped its
	 * deliveries: that list is emptied here, at the start of each test.
	 */
	public static synchronized BackendServer server() {
		if (server == null) {
			server = Backend.start();
		}
		// Read by reflection because RequestQueue keeps this map private; without clearing it, a
		// request to a url already waiting from the last test would be held back and never
		// answered.
		Map<?, ?> waiting = ReflectionHelpers.getField(
				HttpRequestFactory.getRequestQueue(RuntimeEnvironment.getApplication()), "mWaitingRequests");
		// The clear holds the map's own monitor so it does not interleave with code on Volley's
		// threads that locks the map the same way.
		synchronized (waiting) {
			waiting.clear();
		}
		return server;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void until(String what, BooleanSupplier condition) {
		// Each pass pumps the looper, tests the condition and only then tests the clock, so the
		// last pump past the deadline still gets its check; the 20 ms sleep leaves Volley's
		// threads time to post their answers.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the answers in flight arrive: runs the main looper for a while. */
	public static void settle() {
		// Unlike until, there is no condition: this always spends about 500 ms, pumping every 20
		// ms, and delivers whatever arrives within that window.
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Posts a JSON body to the stand-in, as another client of the backend would (path below its base URL). */
	public static void post(String path, String body) throws IOException {
		// Going through server() starts the backend if no test has yet, and also empties Volley's
		// waiting map again.
		HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// Any status other than 200 fails, other 2xx codes included.
		if (c.getResponseCode() != 200) {
			throw new IOException(path + " answered " + c.getResponseCode());
		}
		// Closing the body stream lets HttpURLConnection release or reuse the connection.
		c.getInputStream().close();
	}

	/** The texts of the visible TextViews under a view, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	/** The texts of every row a list's adapter makes, laid out or not. */
	public static List<String> rows(android.widget.ListView list) {
		List<String> out = new ArrayList<>();
		// getAdapter() is read on every pass, so a null adapter gives an empty list; each row is
		// built afresh with a null convertView, so rows that are off screen are included too.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), out);
		}
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is INVISIBLE or GONE drops its whole subtree, children included.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Children are visited in index order after their parent's own text, which gives the
			// layout order that texts() promises.
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
