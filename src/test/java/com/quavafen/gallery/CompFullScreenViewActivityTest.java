/*
 * Robolectric test of the local image viewer with the delete button shown: deleting the image at
 * position 1 leaves two pages. The back press then finishes with RESULT_OK and lists the deleted
 * path under deleteIconPaths.
 */
package com.quavafen.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.quavafen.quavafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class CompFullScreenViewActivityTest {

	@Test
	public void deleteRemovesTheShownImageAndReportsIt() {
		Stand.server();
		// Three local paths with start position 1, so the image shown first is b.jpg.
		ArrayList<String> paths = new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompFullScreenViewActivity.class);
		intent.putExtra("iconPath", paths);
		intent.putExtra("hide_del_button", false);
		// online false and hide_del_button false together make the delete button available for
		// local images.
		intent.putExtra("online", false);
		intent.putExtra("position", 1);
		CompFullScreenViewActivity activity = Robolectric.buildActivity(CompFullScreenViewActivity.class, intent).setup().get();
		ViewPager pager = activity.findViewById(R.id.fullscreen_pager);
		Stand.settle();
		activity.findViewById(R.id.fullscreen_pic_delete_button).performClick();
		Stand.settle();
		// Deleting the shown image leaves the other two, so the adapter drops from 3 to 2.
		assertEquals(2, pager.getAdapter().getCount());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// Only the deleted path is returned, so the caller learns which of its images to drop.
		assertEquals(Arrays.asList("/sdcard/b.jpg"), shadowOf(activity).getResultIntent().getStringArrayListExtra("deleteIconPaths"));
	}
}
