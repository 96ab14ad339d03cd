/*
 * Robolectric test that signs a fresh user in, opens the mine tab and taps its messages button. It
 * checks that the tap starts PushCenterActivity and that the web API records a click stat with the
 * mine page's module, position and log type.
 */
package com.quavafen.fragment;

import static org.junit.Assert.assertEquals;

import com.quavafen.push.center.PushCenterActivity;
import com.quavafen.quavafen.MainActivity;
import com.quavafen.quavafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;
import java.util.Map;

import backend.WebApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

	@Test
	public void theMessagesButtonIsCountedAsAReadClick() {
		WebApi web = Stand.server().module(WebApi.class);
		MineTab.signIn(MineTab.newPhone(), "Counted");
		MainActivity main = MineTab.open().get();
		// The count is taken before the tap, so the wait below only passes on a record this click
		// added.
		int before = web.shareClicks().size();
		MineTab.fragment(main).getView().findViewById(R.id.messages).performClick();

		assertEquals(PushCenterActivity.class.getName(),
				Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Stand.until("the click stat", () -> web.shareClicks().size() > before);
		List<Map<String, Object>> clicks = web.shareClicks();
		// The newest record is the one from this click, since the wait ensured the list grew past
		// the earlier count.
		Map<String, Object> click = clicks.get(clicks.size() - 1);
		assertEquals("mine", click.get("page"));
		assertEquals("right", click.get("ck_module"));
		assertEquals("101", click.get("position"));
		assertEquals("click", click.get("log_type"));
	}
}
