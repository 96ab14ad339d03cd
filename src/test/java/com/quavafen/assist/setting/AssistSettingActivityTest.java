/*
 * Follows a preferred-insurer choice through three screens. The choice is made in the settings
 * dialog and shown on the settings screen. It is still there in a new settings activity built from
 * the same intent, and the phone book then lists that insurer first. The chosen title comes from
 * the test server's AssistApi.
 */
package com.quavafen.assist.setting;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavafen.assist.AssistActivity;
import com.quavafen.assist.phonebook.AssistPhoneBookActivity;
import com.quavafen.quavafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.AssistApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class AssistSettingActivityTest {

	@Test
	public void preferredInsurerIsKeptInTheSettingsAndComesFirstInThePhoneBook() {
		// Index 1, not 0, so the final check can only pass if the choice moves this insurer to the
		// top.
		String chosen = Stand.server().module(AssistApi.class).titles(2, null).get(1);
		AssistActivity home = Robolectric.buildActivity(AssistActivity.class).setup().get();
		home.findViewById(R.id.carlife_assit_setting).performClick();
		Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(AssistSettingActivity.class.getName(), intent.getComponent().getClassName());

		AssistSettingActivity settings = Robolectric.buildActivity(AssistSettingActivity.class, intent).setup().get();
		settings.findViewById(R.id.assist_setting_insurance).performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.assist_setting_choose_list);
		// Waits until the list is visible and has at least two rows, so position 1 exists before
		// the click.
		Stand.until("the insurers to choose from", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 1);
		// Clicks position 1 with a freshly rendered view for that row, the same row the chosen
		// title was read from.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		assertEquals(chosen, ((TextView) settings.findViewById(R.id.assist_setting_insurance_choose)).getText().toString());

		// A new activity built from the same intent must read the choice back from storage, not
		// from the first instance.
		AssistSettingActivity again = Robolectric.buildActivity(AssistSettingActivity.class, intent).setup().get();
		assertEquals(chosen, ((TextView) again.findViewById(R.id.assist_setting_insurance_choose)).getText().toString());

		AssistActivity home2 = Robolectric.buildActivity(AssistActivity.class).setup().get();
		home2.findViewById(R.id.carlife_assist_phonebook).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AssistPhoneBookActivity book = Robolectric.buildActivity(AssistPhoneBookActivity.class,
				Shadows.shadowOf(home2).getNextStartedActivity()).setup().get();
		ListView insurers = (ListView) ((android.view.ViewGroup) book.findViewById(R.id.carlife_proxy_container)).getChildAt(0);
		Stand.until("the insurers", () -> insurers.getAdapter().getCount() > 0);
		// The first text of row 0 is taken as that row's insurer title.
		assertEquals(chosen, Stand.texts(insurers.getAdapter().getView(0, null, insurers)).get(0));
	}
}
