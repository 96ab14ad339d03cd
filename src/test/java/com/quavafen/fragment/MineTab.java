/*
 * Helpers the mine and account tests share: starting MainActivity on its 我的 tab, giving each test
 * a phone number of its own, and signing a user in on the test server before handing the session
 * to AccountManager. signIn calls signedOut first, so each sign-in runs on an AccountManager made
 * for the current test's application.
 */
package com.quavafen.fragment;

import android.view.ViewGroup;

import android.support.v4.app.Fragment;

import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.net.AccountManager;
import com.quavafen.quavafen.MainActivity;
import com.quavafen.quavafen.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicLong;

import backend.AccountApi;
import testsupport.Stand;

/**
 * What the mine and account tests share: the program started on its tab 我的, a phone of
 * each test's own, and a session handed to the app as MineFragment does at start (loginByCode).
 */
public final class MineTab {
	/**
	 * Seeded from the clock modulo 10^8, so runs in separate JVMs are unlikely to start at the
	 * same number; the atomic counter keeps numbers distinct within a run.
	 */
	private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);

	private MineTab() {
	}

	/** MainActivity started against the stand-in, with the mine tab shown. */
	public static ActivityController<MainActivity> open() {
		Stand.server();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ViewGroup tabs = main.get().findViewById(R.id.main_tab_layout);
		Stand.until("the tab bar", () -> Stand.texts(tabs).contains("我的"));
		// Every tab whose texts contain 我的 is clicked, not only the first.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (Stand.texts(tabs.getChildAt(i)).contains("我的")) {
				tabs.getChildAt(i).performClick();
			}
		}
		// The fragment counts as shown only once its view exists, then settling lets its loading
		// finish.
		Stand.until("the mine tab", () -> fragment(main.get()) != null);
		Stand.settle();
		return main;
	}

	/**
	 * Returns the first MineFragment that has a view, or null while none is attached.
	 */
	public static MineFragment fragment(MainActivity activity) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof MineFragment && f.getView() != null) {
				return (MineFragment) f;
			}
		}
		return null;
	}

	/** A mobile number no other test uses. */
	public static String newPhone() {
		// The counter is cut to eight digits with zero padding: 12345 gives 13900012345, so every
		// number has eleven digits.
		return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000L);
	}

	/** A user of this phone and pet name signed in on the stand-in; the app takes the session. */
	public static UserInfo signIn(String phone, String petName) {
		// Clearing the singleton first makes the app start without a session, so the user checked
		// below can only come from this sign-in.
		signedOut();
		AccountApi api = Stand.server().module(AccountApi.class);
		String token = api.signIn(phone);
		// The pet name is set on the server before the app logs in, so the user the app fetches
		// already carries it.
		api.updateUser(api.userIdByPhone(phone), Collections.singletonMap("petname", petName));
		AccountManager am = AccountManager.getInstance();
		// The token is set before loginByCode, and the wait below then holds until the user the
		// app loaded has this phone.
		am.setToken(token);
		am.loginByCode(token);
		Stand.until("the signed-in user", () -> am.getUserInfo() != null && phone.equals(am.getUserInfo().getMobileNum()));
		return am.getUserInfo();
	}

	/**
	 * No session in the app. The account singleton keeps the context it was made with, so it is made
	 * anew for this test's application (whose stored session is empty).
	 */
	public static void signedOut() {
		// The next getInstance call builds a fresh instance for this test's application.
		ReflectionHelpers.setStaticField(AccountManager.class, "sInstance", null);
	}
}
