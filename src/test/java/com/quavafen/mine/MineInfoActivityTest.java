/*
 * Tests the account info screen against the stub account server: renaming, blank names, phone
 * rebinding, wrong codes and logging out. Each test signs in a fresh user with a new phone number.
 * Changes are checked on the screen, in the latest toast and in the server's stored record.
 * Screens reached by a click are built from the intent the previous screen started.
 */
package com.quavafen.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavafen.account.BindPhoneActivity;
import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.net.AccountManager;
import com.quavafen.fragment.MineFragment;
import com.quavafen.fragment.MineTab;
import com.quavafen.quavafen.MainActivity;
import com.quavafen.quavafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AccountApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class MineInfoActivityTest {

	@Test
	public void aNewNicknameIsSavedAndShown() {
		String phone = MineTab.newPhone();
		UserInfo user = MineTab.signIn(phone, "Old Name");
		ActivityController<MainActivity> main = MineTab.open();
		MineFragment mine = MineTab.fragment(main.get());
		mine.getView().findViewById(R.id.edit).performClick();
		// The info screen is built from the intent that the edit button started, so it gets the
		// same extras a real tap would give.
		MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class, startedBy(main.get(), MineInfoActivity.class)).setup().get();
		assertEquals("Old Name", rowValue(info, R.id.petname_item));

		info.findViewById(R.id.petname_item).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Shadows.shadowOf(dialog).getView()).setText("New Name");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stand.until("the saved name", () -> "New Name".equals(rowValue(info, R.id.petname_item)));
		assertEquals(info.getString(R.string.mine_info_activity_update_success), ShadowToast.getTextOfLatestToast());
		assertEquals("New Name", Stand.server().module(AccountApi.class).userById(user.getUserId()).get("petname"));
	}

	@Test
	public void aBlankNicknameIsRefused() {
		UserInfo user = MineTab.signIn(MineTab.newPhone(), "Kept Name");
		MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
		info.findViewById(R.id.petname_item).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Shadows.shadowOf(dialog).getView()).setText("   ");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stand.settle();
		assertEquals(info.getString(R.string.mine_info_activity_petname_empty_tips), ShadowToast.getTextOfLatestToast());
		assertEquals("Kept Name", Stand.server().module(AccountApi.class).userById(user.getUserId()).get("petname"));
	}

	@Test
	public void aNewPhoneIsBoundWithTheCodeSentToIt() {
		AccountApi api = Stand.server().module(AccountApi.class);
		String oldPhone = MineTab.newPhone();
		String newPhone = MineTab.newPhone();
		UserInfo user = MineTab.signIn(oldPhone, "Binder");
		MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
		info.findViewById(R.id.phone_item).performClick();
		Intent intent = startedBy(info, BindPhoneActivity.class);
		// The bind screen must be handed the phone that is bound now.
		assertEquals(oldPhone, intent.getStringExtra("key_original_phone_num"));

		ActivityController<BindPhoneActivity> screen = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup();
		BindPhoneActivity bind = screen.get();
		((EditText) bind.findViewById(R.id.bind_phone_input)).setText(newPhone);
		bind.findViewById(R.id.bind_phone_verify_code_bt).performClick();
		// The code is sent through the stub server. The test reads it back from there and types it
		// in.
		Stand.until("the code", () -> api.verifyCode(newPhone) != null);
		((EditText) bind.findViewById(R.id.bind_phone_verify_input)).setText(api.verifyCode(newPhone));
		bind.findViewById(R.id.bind_phone_submit).performClick();
		Stand.until("the binding", bind::isFinishing);

		assertEquals(bind.getString(R.string.bind_phone_success), ShadowToast.getTextOfLatestToast());
		assertEquals(user.getUserId(), api.userIdByPhone(newPhone));
		assertNull(api.userIdByPhone(oldPhone));
		// The row must show the new number masked as its first three characters, four asterisks
		// and the rest from index 7. For 12345678901 that gives 123****8901.
		assertEquals(newPhone.substring(0, 3) + "****" + newPhone.substring(7), rowValue(info, R.id.phone_item));
		// The bind screen is taken through the rest of its lifecycle so that it does not stay open
		// after the test.
		screen.pause().stop().destroy();
	}

	@Test
	public void aWrongBindingCodeLeavesThePhoneUnbound() {
		AccountApi api = Stand.server().module(AccountApi.class);
		String newPhone = MineTab.newPhone();
		MineTab.signIn(MineTab.newPhone(), "Binder");
		ActivityController<BindPhoneActivity> screen = Robolectric.buildActivity(BindPhoneActivity.class).setup();
		BindPhoneActivity bind = screen.get();
		((EditText) bind.findViewById(R.id.bind_phone_input)).setText(newPhone);
		bind.findViewById(R.id.bind_phone_verify_code_bt).performClick();
		Stand.until("the code", () -> api.verifyCode(newPhone) != null);
		((EditText) bind.findViewById(R.id.bind_phone_verify_input)).setText(api.verifyCode(newPhone).equals("000000") ? "111111" : "000000");
		bind.findViewById(R.id.bind_phone_submit).performClick();
		String refusal = bind.getString(R.string.account_login_fail_wrong_verify_code);
		Stand.until("the refusal", () -> refusal.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(bind.isFinishing());
		assertNull(api.userIdByPhone(newPhone));
		screen.pause().stop().destroy();
	}

	@Test
	public void logOutEndsTheSessionAndTheMineTabShowsNoUser() {
		AccountApi api = Stand.server().module(AccountApi.class);
		MineTab.signIn(MineTab.newPhone(), "Leaver");
		// The token is saved before logout, so the server can be asked afterwards whether that
		// session has ended.
		String token = AccountManager.getInstance().getToken();
		ActivityController<MainActivity> main = MineTab.open();
		MineFragment mine = MineTab.fragment(main.get());
		Stand.until("the user", () -> "Leaver".equals(((TextView) mine.getView().findViewById(R.id.name)).getText().toString()));
		mine.getView().findViewById(R.id.edit).performClick();
		// The main screen is paused and stopped while the info screen is on top. Its later restart
		// and resume must then refresh the mine tab.
		main.pause().stop();
		MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class, startedBy(main.get(), MineInfoActivity.class)).setup().get();

		info.findViewById(R.id.logoutButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stand.until("the logout", info::isFinishing);
		assertEquals(info.getString(R.string.mine_info_activity_loginout_success_tips), ShadowToast.getTextOfLatestToast());
		assertFalse(AccountManager.getInstance().isLoggedIn());
		assertNull(AccountManager.getInstance().getUserInfo());
		// Logout must clear the local account state and also end the session on the server.
		assertFalse(api.isSignedIn(token));

		main.restart().resume();
		Stand.settle();
		// After logout the tab must show the login prompt, hide the edit button and show an empty
		// name.
		assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.mine_page_header_login_now).getVisibility());
		assertEquals(View.GONE, mine.getView().findViewById(R.id.edit).getVisibility());
		assertTrue(((TextView) mine.getView().findViewById(R.id.name)).getText().length() == 0);
	}

	/**
	 * The started intent is taken from the queue and must target the given screen class, or the
	 * test fails here.
	 */
	private static Intent startedBy(android.app.Activity activity, Class<?> screen) {
		Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String rowValue(MineInfoActivity info, int row) {
		// Each info row shows its value in a child view with the id vaule.
		return ((TextView) info.findViewById(row).findViewById(R.id.vaule)).getText().toString();
	}
}
