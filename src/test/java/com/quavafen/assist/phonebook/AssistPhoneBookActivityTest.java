/*
 * Checks the two phone-book screens against the test server's AssistApi. The insurance book is
 * opened through item 0 of the home screen's phone-book dialog with funid 2, and the driving-proxy
 * screen through a LaunchDispatcher launch. Each screen's list, the first child of
 * carlife_proxy_container, must show every title and phone number the API lists for that category.
 */
package com.quavafen.assist.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.quavafen.assist.AssistActivity;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import backend.AssistApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class AssistPhoneBookActivityTest {

	@Test
	public void insurancePhoneBookListsTheStandInsInsurersAndNumbers() {
		AssistApi api = Stand.server().module(AssistApi.class);
		AssistActivity home = Robolectric.buildActivity(AssistActivity.class).setup().get();
		home.findViewById(R.id.carlife_assist_phonebook).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(AssistPhoneBookActivity.class.getName(), intent.getComponent().getClassName());
		// The funid in the intent is the category number used to query titles(2, ...) below.
		assertEquals(2, intent.getIntExtra("funid", 0));

		AssistPhoneBookActivity book = Robolectric.buildActivity(AssistPhoneBookActivity.class, intent).setup().get();
		// The list has no id of its own; it is taken as the container's first child.
		ListView list = (ListView) ((android.view.ViewGroup) book.findViewById(R.id.carlife_proxy_container)).getChildAt(0);
		Stand.until("the insurers", () -> list.getAdapter().getCount() > 0);
		List<String> texts = new ArrayList<>();
		// Renders every adapter position with getView instead of reading attached children, so
		// rows beyond the screen are checked too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.addAll(Stand.texts(list.getAdapter().getView(i, null, list)));
		}
		for (String title : api.titles(2, null)) {
			assertTrue(title, texts.contains(title));
			assertTrue(title, texts.contains(api.phone(2, title)));
		}
	}

	@Test
	public void drivingProxyLaunchOpensTheDriversPageWithTheStandInsDriversAndNumbers() {
		AssistApi api = Stand.server().module(AssistApi.class);
		Application app = RuntimeEnvironment.getApplication();
		LaunchDispatcher.dispatchJson(app, "{\"launch\":\"launch_vc_proxy_driving\"}");
		Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(ProxyActivity.class.getName(), intent.getComponent().getClassName());

		ProxyActivity page = Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();
		// The action bar title must be the driving-proxy type name, which shows that the launch
		// picked the right category.
		assertTrue(Stand.texts(page.findViewById(R.id.actionbar)).contains(page.getString(R.string.carlife_type_actdrive)));
		ListView list = (ListView) ((android.view.ViewGroup) page.findViewById(R.id.carlife_proxy_container)).getChildAt(0);
		Stand.until("the drivers", () -> list.getAdapter().getCount() > 0);
		List<String> texts = Stand.rows(list);
		// Category 1 here matches the driving-proxy page, as 2 matches insurance above.
		for (String title : api.titles(1, null)) {
			assertTrue(title, texts.contains(title));
			assertTrue(title, texts.contains(api.phone(1, title)));
		}
	}
}
