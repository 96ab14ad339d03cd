/*
 * Checks that app links opened with a VIEW intent are turned into the right screen. follow()
 * builds the link-handling activity, requires it to finish at once and returns the intent it
 * started. One test then opens the main screen from that intent.
 */
package com.quavafen.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.quavafen.carlife.map.activity.MapActivity;
import com.quavafen.fragment.MineFragment;
import com.quavafen.fragment.MineTab;
import com.quavafen.quavafen.MainActivity;
import com.quavafen.quavafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class AppLinksIntentActivityTest {

	private static Intent follow(String link) {
		AppLinksIntentActivity activity = Robolectric.buildActivity(AppLinksIntentActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
		// The link handler must finish straight away and leave only the started screen behind.
		assertTrue(activity.isFinishing());
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void theTabThreeLinkOpensTheMainScreenOnTheMineTab() {
		Intent intent = follow("xmiles://home/tab/3");
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		Stand.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ViewGroup tabs = main.findViewById(R.id.main_tab_layout);
		// The tab's fragment may be added after setup, so the test waits for it before checking
		// selection.
		Stand.until("the mine tab", () -> MineTab.fragment(main) != null);
		// Exactly the tab whose texts contain "我的" must be selected. Every other tab must not be.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			assertEquals(Stand.texts(tabs.getChildAt(i)).contains("我的"), tabs.getChildAt(i).isSelected());
		}
		assertTrue(MineTab.fragment(main).isVisible());
	}

	@Test
	public void theActionOneLinkOpensTheParkingMap() {
		Intent intent = follow("xmiles://home/action/1");
		assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
		// The map must get both the list name and the value 1 from the action link.
		assertEquals("停车场", intent.getStringExtra("map_to_list_data_name"));
		assertEquals(1, intent.getIntExtra("map_to_list_data_value", 0));
	}
}
