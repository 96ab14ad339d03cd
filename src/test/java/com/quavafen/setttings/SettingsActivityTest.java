/*
 * Drives SettingsActivity and ExtendInfoActivity under Robolectric. It covers clearing the image
 * disk cache, the save-data switch and how it changes image blocking on mobile and WiFi, the
 * request-header info screen with copy, and the self-defined config dialog. Settings is opened
 * either through MineTab.open and a click on the settings item, with the activity built from the
 * started intent, or directly. The helpers set the active network type, open a news page to read
 * its block-images flag, and show the config dialog with its transaction run at once.
 */
package com.quavafen.setttings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.quavafen.cache.ImageCacheFactory;
import com.quavafen.fragment.MineTab;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.AppConfig;
import com.quavafen.quavafen.MainActivity;
import com.quavafen.quavafen.R;
import com.quavafen.setttings.network.SettingsChangeGlobalHandler;
import com.quavafen.webview.ContentWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;

import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void clearCacheEmptiesTheImageCache() throws Exception {
		// nanoTime gives a key that is new on each run, so the file found is not left over from an
		// earlier entry. The 4096 bytes make the cache size nonzero.
		String url = "http://127.0.0.1/cached-" + System.nanoTime() + ".jpg";
		DiskCache cache = ImageCacheFactory.getDiskCache();
		cache.save(url, new ByteArrayInputStream(new byte[4096]), null);
		File cached = cache.get(url);
		assertTrue(cached.exists());

		ActivityController<MainActivity> main = MineTab.open();
		MineTab.fragment(main.get()).getView().findViewById(R.id.settings).performClick();
		Intent intent = Shadows.shadowOf(main.get()).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		TextView size = settings.findViewById(R.id.cleanCache_itemValue);
		String none = settings.getString(R.string.settings_item_cleancache_no_cache);
		// The size text is filled after setup, so the test waits for it to be non-empty before
		// comparing it with the no-cache string.
		Stand.until("the measured cache", () -> size.getText().length() > 0);
		assertNotEquals(none, size.getText().toString());

		settings.findViewById(R.id.cleanCache_item).performClick();
		// Clearing happens only after the dialog's positive button is pressed, not on the item
		// click itself.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stand.until("the emptied cache", () -> none.equals(size.getText().toString()));
		// After clearing, the size stays visible and shows the no-cache string; it is not hidden.
		assertEquals(View.VISIBLE, size.getVisibility());
		assertFalse(cached.exists());
	}

	@Test
	public void saveDataModeBlocksTheImagesOfPagesOffWifiOnly() {
		// A fresh process: the settings singletons are made over this test's application.
		ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
		ReflectionHelpers.setStaticField(SettingsChangeGlobalHandler.class, "instance", null);
		// The handler is created over this test's application before the Mine tab opens. So it
		// already exists when the setting changes and when the connectivity broadcast arrives
		// later.
		SettingsChangeGlobalHandler.getInstance(RuntimeEnvironment.getApplication());
		ActivityController<MainActivity> main = MineTab.open();
		MineTab.fragment(main.get()).getView().findViewById(R.id.settings).performClick();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				Shadows.shadowOf(main.get()).getNextStartedActivity()).setup().get();
		// The box is the inverse of keyFlowSave: it is checked while the saved value is false, and
		// unchecked once the click stores true.
		assertTrue(((CheckBox) settings.findViewById(R.id.flowSave_changeButton)).isChecked());
		assertTrue(Stand.texts(settings.findViewById(R.id.flowSave_item)).contains("非WiFi网络下显示图片"));

		// The network is set to mobile before the click, so the new mode applies while off WiFi.
		network(ConnectivityManager.TYPE_MOBILE);
		settings.findViewById(R.id.flowSave_item).performClick();
		SharedPreferences saved = settings.getSharedPreferences(SettingsConstants.PreferenceKeys.settingsFileName, Context.MODE_PRIVATE);
		Stand.until("the saved setting", () -> saved.getBoolean(SettingsConstants.PreferenceKeys.keyFlowSave, false));
		Stand.settle();
		assertFalse(((CheckBox) settings.findViewById(R.id.flowSave_changeButton)).isChecked());
		assertTrue(pageBlocksImages());

		// Switching the network type alone is not enough. The CONNECTIVITY_ACTION broadcast must
		// be sent before a newly opened page loads images again.
		network(ConnectivityManager.TYPE_WIFI);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Stand.settle();
		assertFalse(pageBlocksImages());
	}

	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Gives a connected NetworkInfo of the given type with subtype 0, marked available.
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/** Whether a web page opened now loads without network images. */
	private static boolean pageBlocksImages() {
		Application app = RuntimeEnvironment.getApplication();
		// Each call dispatches a fresh launch and builds a new ContentWebViewActivity. So the flag
		// reflects the settings and network at that moment, not those of an earlier page.
		LaunchDispatcher.dispatchJson(app, "{\"launch\":\"launch_vc_webView\",\"launchParams\":{\"htmlUrl\":\""
				+ Stand.server().baseUrl() + "live_service/pages/news/index.jsp\"}}");
		ContentWebViewActivity page = Robolectric.buildActivity(ContentWebViewActivity.class,
				Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
		// The com.tencent.smtt WebView is unwrapped through getView() to the platform WebView,
		// whose settings hold the block-images flag.
		return ((WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webView)).getView()).getSettings().getBlockNetworkImage();
	}

	@Test
	public void extendInfoShowsTheRequestHeaderAndCopiesIt() {
		ExtendInfoActivity info = Robolectric.buildActivity(ExtendInfoActivity.class).setup().get();
		TextView text = info.findViewById(cn.udesk.R.id.info);
		// The text is expected to hold "cversion" followed by VERSION_CODE, a comma and a line
		// break. For a version code of 7 that is "cversion":7, then a newline. The whole text is
		// passed as the failure message.
		assertTrue(text.getText().toString(), text.getText().toString().contains("\"cversion\":" + AppConfig.VERSION_CODE + ",\n"));
		text.performClick();
		ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy puts the whole shown text as the clip's first item, and the copy-link success
		// string is toasted.
		assertEquals(text.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(info.getString(R.string.share_panel_copylink_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSelfDefinedConfigIsSavedShownAgainAndDeleted() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		View dialog = showConfig(settings);
		((EditText) dialog.findViewById(R.id.self_config_channel)).setText("1013");
		((CheckBox) dialog.findViewById(R.id.cb_is_first_launch)).setChecked(true);
		dialog.findViewById(R.id.self_define_save_btn).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// the store writes on a background thread
		Stand.until("the saved config", () -> "1013".equals(SelfDefineConfig.getInstance().getChannel(settings)));

		// A new dialog reads the saved values back, so the channel field shows 1013 and the
		// first-launch box is checked.
		dialog = showConfig(settings);
		assertEquals("1013", ((EditText) dialog.findViewById(R.id.self_config_channel)).getText().toString());
		assertTrue(((CheckBox) dialog.findViewById(R.id.cb_is_first_launch)).isChecked());
		dialog.findViewById(R.id.self_define_delete_btn).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The delete toast appears at once while the store clears on a background thread, so the
		// test polls until loadAll is empty.
		Stand.until("the cleared config", () -> SelfDefineConfig.getInstance().loadAll(settings).isEmpty());
	}

	/** The dialog as the settings' self-defined config item (test builds only) shows it. */
	private static View showConfig(SettingsActivity settings) {
		SelfDefineConfigDialog dialog = new SelfDefineConfigDialog();
		dialog.show(settings.getFragmentManager(), "selfConfig");
		// Runs the commit from show now, so getView returns the dialog's view instead of null.
		settings.getFragmentManager().executePendingTransactions();
		return dialog.getView();
	}
}
