package com.quavafen.webview.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.quavafen.webview.ContentWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class WebJumpActivityTest {

	private static WebJumpActivity open(String tag) {
		// Starts the server before the activity is built, so the tag lookup made during setup has
		// something to answer it.
		Stand.server();
		return Robolectric.buildActivity(WebJumpActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("xmiles://webjump?tag=" + tag))).setup().get();
	}

	@Test
	public void aTagResolvedByTheServerOpensItsPage() {
		WebJumpActivity activity = open("about");
		Stand.until("the jump", activity::isFinishing);
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(ContentWebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Stand.server().baseUrl() + "live_service/pages/about/index.jsp", intent.getStringExtra(ContentWebViewActivity.KEY_URL));
		assertEquals("关于我们", intent.getStringExtra(ContentWebViewActivity.KEY_TITLE));
	}

	@Test
	public void anUnknownTagTellsTheUserAndCloses() {
		WebJumpActivity activity = open("no-such-tag");
		Stand.until("the refusal", activity::isFinishing);
		assertEquals("页面打开失败", ShadowToast.getTextOfLatestToast());
		// Null here means no activity was started after the refusal.
		assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
	}
}
