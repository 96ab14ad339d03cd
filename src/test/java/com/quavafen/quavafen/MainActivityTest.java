package com.quavafen.quavafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavafen.jump.LaunchDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.StartApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final List<String> SERVER_TABS = Arrays.asList("首页", "查违章", "福利", "值得买", "头条", "我的");

	@Test
	public void launcherShowsTheDefaultTabsThenTheServersWhichAreCached() {
		Stand.server();
		// A first start: the tab cache the singleton keeps from earlier tests is emptied.
		SharedPreferences cache = ReflectionHelpers.getField(MainTabManager.getInstance(), "prefs");
		cache.edit().clear().commit();
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).create();
		ViewGroup tabs = controller.get().findViewById(R.id.main_tab_layout);
		assertEquals(Arrays.asList("首页", "查违章", "福利", "头条", "我的"), titles(tabs));
		controller.start().resume().visible();
		Stand.until("the server's tabs", () -> titles(tabs).contains("值得买"));
		assertEquals(SERVER_TABS, titles(tabs));

		MainActivity again = Robolectric.buildActivity(MainActivity.class, launcher).create().get();
		assertEquals(SERVER_TABS, titles(again.findViewById(R.id.main_tab_layout)));
	}

	@Test
	public void launchMainTabJumpSelectsTheTabAndItsSubTab() {
		Stand.server();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ViewGroup tabs = activity.findViewById(R.id.main_tab_layout);
		Stand.until("the server's tabs", () -> titles(tabs).equals(SERVER_TABS));

		LaunchDispatcher.dispatchJson(activity, "{\"launch\":\"launch_main_tab\",\"launchParams\":{\"key\":4,\"secondary_key\":2}}");
		Intent jump = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), jump.getComponent().getClassName());
		controller.newIntent(jump);
		Stand.settle();

		int welfare = SERVER_TABS.indexOf("福利");
		for (int i = 0; i < tabs.getChildCount(); i++) {
			assertEquals(SERVER_TABS.get(i), i == welfare, tabs.getChildAt(i).isSelected());
		}
		View page = shownPage(activity);
		assertTrue(Stand.texts(page).contains("超级返"));
		ViewPager pages = page.findViewById(R.id.secondary_view_page);
		assertEquals(1, pages.getCurrentItem());
	}

	@Test
	public void aServerBadgeShowsOnItsTabUntilTheTabIsClickedWhichIsLogged() {
		StartApi start = Stand.server().module(StartApi.class);
		start.setBadge(3, "7");
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			ViewGroup tabs = activity.findViewById(R.id.main_tab_layout);
			Stand.until("the server's tabs", () -> titles(tabs).equals(SERVER_TABS));
			View mine = tabs.getChildAt(SERVER_TABS.indexOf("我的"));
			Stand.until("the badge", () -> Stand.texts(mine).contains("7"));

			int clicks = tabClicks(start, "我的");
			mine.performClick();
			Stand.settle();
			assertEquals(Arrays.asList("我的"), Stand.texts(mine));
			assertEquals(clicks + 1, tabClicks(start, "我的"));
		} finally {
			start.clearBadge(3);
		}
	}

	@Test
	public void aNewServerThemeColoursTheShownTitleBarAndTheSelectedTab() {
		StartApi start = Stand.server().module(StartApi.class);
		// The main screen was started before, with the theme it had then.
		Robolectric.buildActivity(MainActivity.class).setup();
		Stand.settle();
		start.setThemeValue("new_actionbar_backgroud", "#1b5e20");
		start.setThemeValue("main_color", "#ad1457");
		try {
			Intent violationTab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
					.putExtra(MainActivity.EXTRA_CURRENT_TAB, 1);
			MainActivity activity = Robolectric.buildActivity(MainActivity.class, violationTab).setup().get();
			ViewGroup tabs = activity.findViewById(R.id.main_tab_layout);
			View titleBar = shownPage(activity).findViewById(R.id.title_layout);
			Stand.until("the server's tabs", () -> titles(tabs).equals(SERVER_TABS));
			View violation = tabs.getChildAt(SERVER_TABS.indexOf("查违章"));
			Stand.until("the theme's title bar", () -> titleBar.getBackground() instanceof ColorDrawable
					&& ((ColorDrawable) titleBar.getBackground()).getColor() == 0xff1b5e20);

			View mine = tabs.getChildAt(SERVER_TABS.indexOf("我的"));
			mine.performClick();
			Stand.settle();
			assertEquals(0xffad1457, ((TextView) mine.findViewById(R.id.title)).getCurrentTextColor());
			assertEquals(activity.getResources().getColor(R.color.dock_text_color),
					((TextView) violation.findViewById(R.id.title)).getCurrentTextColor());
		} finally {
			start.setThemeValue("new_actionbar_backgroud", "#2f8de1");
			start.setThemeValue("main_color", "#2f8de1");
		}
	}

	/** The page of the selected tab: the one child of the content frame that is shown. */
	private static View shownPage(MainActivity activity) {
		ViewGroup content = activity.findViewById(R.id.main_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				return content.getChildAt(i);
			}
		}
		throw new AssertionError("no page shown");
	}

	private static int tabClicks(StartApi start, String tab) {
		return (int) start.statistics().stream()
				.filter(log -> "tab".equals(log.get("ck_module")) && tab.equals(log.get("functionid"))).count();
	}

	private static List<String> titles(ViewGroup tabs) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			out.add(((TextView) tabs.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
		return out;
	}
}
