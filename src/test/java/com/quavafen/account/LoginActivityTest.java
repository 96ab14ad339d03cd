/*
 * Robolectric tests of phone login against the backend stand from Stand.server(). They drive
 * LoginActivity, the mine tab and a web page's JS bridge, then check both the screen and what the
 * server recorded. Each test first signs out with MineTab.signedOut and uses a new phone from
 * MineTab.newPhone, so no account carries over. Answers arrive asynchronously, so each wait goes
 * through Stand.until with a label, and Stand.settle comes before request counts are compared.
 */
package com.quavafen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.quavafen.account.net.AccountManager;
import com.quavafen.fragment.MineFragment;
import com.quavafen.fragment.MineTab;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.MainActivity;
import com.quavafen.quavafen.R;
import com.quavafen.webview.ContentWebViewActivity;
import com.quavafen.webview.appinterface.WebAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import backend.AccountApi;
import backend.BackendServer;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void phoneAndIssuedCodeLogInAndTheMineTabShowsTheUser() {
		MineTab.signedOut();
		AccountApi api = Stand.server().module(AccountApi.class);
		String phone = MineTab.newPhone();
		api.signIn(phone);
		// The user exists and has a known name on the server before the app logs in, so the mine
		// tab's name can be checked.
		api.updateUser(api.userIdByPhone(phone), Collections.singletonMap("petname", "Lao Wang"));
		ActivityController<MainActivity> main = MineTab.open();
		MineFragment mine = MineTab.fragment(main.get());
		mine.getView().findViewById(R.id.mine_page_unlogin_title_layout).performClick();
		// The click only starts LoginActivity; its intent is taken from the shadow and used to
		// build the login screen.
		Intent intent = Shadows.shadowOf(main.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// The main screen is stopped while login is on top and restarted after it.
		main.pause().stop();

		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, intent).setup();
		LoginActivity login = screen.get();
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		login.findViewById(R.id.login_verify_code_bt).performClick();
		// The code is read from the server once it has been issued.
		Stand.until("the code", () -> api.verifyCode(phone) != null);
		((EditText) login.findViewById(R.id.login_verify)).setText(api.verifyCode(phone));
		login.findViewById(R.id.login_bt).performClick();
		Stand.until("the login", () -> AccountManager.getInstance().isLoggedIn());
		// a new user's red packet is shown for two seconds before the page closes
		Stand.until("the page to close", () -> {
			// Each check advances the main looper by one second, so a close posted with a delay
			// gets to run.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return login.isFinishing();
		});
		screen.pause().stop().destroy();

		// Restarting and resuming lets the mine tab refresh with the logged-in user.
		main.restart().resume();
		Stand.until("the user on the mine tab", () -> "Lao Wang".equals(((TextView) mine.getView().findViewById(R.id.name)).getText().toString()));
		// The logged-in header is shown and the logged-out one is hidden.
		assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.stub_login_header).getVisibility());
		assertEquals(View.GONE, mine.getView().findViewById(R.id.stub_unlogin_header).getVisibility());
	}

	@Test
	public void aWrongCodeIsRefusedAndTheIssuedCodeStaysValid() {
		MineTab.signedOut();
		AccountApi api = Stand.server().module(AccountApi.class);
		String phone = MineTab.newPhone();
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup();
		LoginActivity login = screen.get();
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		login.findViewById(R.id.login_verify_code_bt).performClick();
		Stand.until("the code", () -> api.verifyCode(phone) != null);
		String code = api.verifyCode(phone);
		((EditText) login.findViewById(R.id.login_verify)).setText(code.equals("000000") ? "111111" : "000000");
		login.findViewById(R.id.login_bt).performClick();
		String refusal = login.getString(R.string.account_login_fail_wrong_verify_code);
		Stand.until("the refusal", () -> refusal.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(AccountManager.getInstance().isLoggedIn());
		assertFalse(login.isFinishing());
		// The refused attempt leaves the issued code in place.
		assertEquals(code, api.verifyCode(phone));
		screen.pause().stop().destroy();
	}

	@Test
	public void anEmptyOrMalformedPhoneIsRefusedBeforeAnyRequest() {
		MineTab.signedOut();
		BackendServer server = Stand.server();
		// Counts are taken before and compared at the end, so requests from earlier tests don't
		// matter.
		int codes = server.requests(AccountApi.SERVICE, 12).size();
		int logins = server.requests(AccountApi.SERVICE, 2).size();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
		EditText phone = login.findViewById(R.id.login_phone);
		((EditText) login.findViewById(R.id.login_verify)).setText("123456");

		phone.setText("");
		login.findViewById(R.id.login_verify_code_bt).performClick();
		assertEquals(login.getString(R.string.account_empty_phone_number_tips), ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.login_bt).performClick();
		assertEquals(login.getString(R.string.account_empty_phone_number_tips), ShadowToast.getTextOfLatestToast());
		// A malformed number gets a different tip from an empty one.
		phone.setText("1390000");
		login.findViewById(R.id.login_bt).performClick();
		assertEquals(login.getString(R.string.account_wrong_phone_number_tips), ShadowToast.getTextOfLatestToast());

		// Settling first lets any request the clicks might have sent reach the server before
		// counting.
		Stand.settle();
		assertEquals(codes, server.requests(AccountApi.SERVICE, 12).size());
		assertEquals(logins, server.requests(AccountApi.SERVICE, 2).size());
		// The code button stays enabled, since no code was asked for.
		assertTrue(login.findViewById(R.id.login_verify_code_bt).isEnabled());
	}

	@Test
	public void thirdPartyLoginIsCancelledAndNobodyIsSignedIn() {
		MineTab.signedOut();
		BackendServer server = Stand.server();
		int logins = server.requests(AccountApi.SERVICE, 2).size();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();

		login.findViewById(R.id.login_wechat).performClick();
		// With no WeChat package installed, the click only shows a tip.
		assertEquals(login.getString(R.string.account_no_wechat_tips), ShadowToast.getTextOfLatestToast());

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Installing a package of that name in the shadow package manager makes the app treat
		// WeChat as present.
		Shadows.shadowOf(login.getPackageManager()).installPackage(wechat);
		login.findViewById(R.id.login_wechat).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The loading dialog must close with no action from the test, which ends the attempt.
		Stand.until("the cancel", () -> !loading.isShowing());

		Stand.settle();
		assertFalse(AccountManager.getInstance().isLoggedIn());
		assertFalse(login.isFinishing());
		// No login request reached the server.
		assertEquals(logins, server.requests(AccountApi.SERVICE, 2).size());
	}

	@Test
	public void aWebPageLogsInDirectlyWithTheIssuedCodeAndHearsOfAWrongOne() {
		MineTab.signedOut();
		AccountApi api = Stand.server().module(AccountApi.class);
		String phone = MineTab.newPhone();
		Application app = RuntimeEnvironment.getApplication();
		// The stand's login page is opened through a launch JSON, the same way a launch action
		// opens it, and the started intent builds the web screen.
		LaunchDispatcher.dispatchJson(app, "{\"launch\":\"launch_vc_webView\",\"launchParams\":{\"htmlUrl\":\""
				+ Stand.server().baseUrl() + "user_service/pages/login/index.jsp\",\"reloadWhenLogin\":0}}");
		ContentWebViewActivity page = Robolectric.buildActivity(ContentWebViewActivity.class,
				Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
		// The page's WebView wrapper hands over the platform WebView, whose shadow records loaded
		// URLs and the JS interfaces added to it.
		ShadowWebView web = Shadows.shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webView)).getView());
		WebAppInterface bridge = (WebAppInterface) web.getJavascriptInterface(WebAppInterface.NAME_WEBAPPINTERFACE);
		// The code is asked for natively before the bridge is used.
		AccountManager.getInstance().requestVerifyCode(phone, 1);
		Stand.until("the code", () -> api.verifyCode(phone) != null);
		String code = api.verifyCode(phone);
		// The suffix closes the phone and code JSON and names the scripts the bridge loads at
		// start, success and failure; the waits watch the last loaded URL for them.
		String callbacks = "\",\"start_callback_js\":\"javascript:onStart()\",\"success_callback_js\":\"javascript:onOk()\","
				+ "\"fail_callback_js\":\"javascript:onFail()\"}";

		// A wrong code goes first: the failure script loads and nobody is logged in, then the
		// right code succeeds.
		bridge.gotoLoginDirectly("{\"phone\":\"" + phone + "\",\"code\":\"" + (code.equals("000000") ? "111111" : "000000") + callbacks);
		Stand.until("the refusal", () -> "javascript:onFail()".equals(web.getLastLoadedUrl()));
		assertFalse(AccountManager.getInstance().isLoggedIn());
		bridge.gotoLoginDirectly("{\"phone\":\"" + phone + "\",\"code\":\"" + code + callbacks);
		Stand.until("the login", () -> "javascript:onOk()".equals(web.getLastLoadedUrl()));
		assertTrue(AccountManager.getInstance().isLoggedIn());
		assertEquals(phone, AccountManager.getInstance().getUserInfo().getMobileNum());
	}
}
