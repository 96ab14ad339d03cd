/*
 * Follows one photo from the add-info screen, through the image chooser's camera tile and a faked
 * camera result, back to the screen that asked for it. Robolectric shadows record each started
 * intent, so the test can build the next screen from the real intent and feed results back by
 * hand.
 */
package com.quavafen.imagechoose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quavafen.carlife.edit.AddInfoActivity;
import com.quavafen.quavafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class ImageChooserTest {

	@Test
	public void photoTakenInTheChooserGoesBackToTheCaller() {
		Stand.server();
		// service_type 1 picks the add-info screen variant whose price section has the picture
		// entry used below.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AddInfoActivity.class).putExtra("service_type", 1);
		AddInfoActivity caller = Robolectric.buildActivity(AddInfoActivity.class, open).setup().get();
		// The more-price toggle is clicked first, because the picture entry is only reached after
		// it.
		caller.findViewById(R.id.addpark_new_price_to_more).performClick();
		caller.findViewById(R.id.addpark_new_price_edit_pic_layout).performClick();
		Intent choose = shadowOf(caller).getNextStartedActivity();
		assertEquals(ImageChooser.class.getName(), choose.getComponent().getClassName());

		ImageChooser chooser = Robolectric.buildActivity(ImageChooser.class, choose).setup().get();
		// The chooser must show the edit action in its action bar when opened from this caller.
		assertTrue(chooser.findViewById(R.id.image_chooser_actionbar).findViewById(R.id.edit).isShown());
		ListView grid = chooser.findViewById(R.id.image_chooser_grid);
		// The adapter is asked for row 0 directly, so no layout pass is needed. The first child of
		// that row opens the camera.
		ViewGroup row = (ViewGroup) grid.getAdapter().getView(0, null, grid);
		row.getChildAt(0).performClick();
		Intent camera = shadowOf(chooser).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result is faked with RESULT_OK and an empty intent. The chooser must then
		// finish with its own result and need no data from the camera.
		shadowOf(chooser).receiveResult(camera, Activity.RESULT_OK, new Intent());

		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		Intent result = shadowOf(chooser).getResultIntent();
		ArrayList<String> paths = result.getStringArrayListExtra(ImageChooser.KEY_SELECT_IMAGE_PATHS);
		assertEquals(1, paths.size());
		assertTrue(paths.get(0).endsWith(".jpg"));
		// The chooser must return exactly one path ending in .jpg and edit type 3. The default of
		// 0 makes a missing extra fail.
		assertEquals(3, result.getIntExtra(ImageChooser.KEY_EDIT_TYPE, 0));
		// The chooser's result is handed back to the caller under the original request intent. The
		// edited picture view must become visible.
		shadowOf(caller).receiveResult(choose, Activity.RESULT_OK, result);
		assertEquals(android.view.View.VISIBLE, caller.findViewById(R.id.addpark_new_price_edit_pic).getVisibility());
	}
}
