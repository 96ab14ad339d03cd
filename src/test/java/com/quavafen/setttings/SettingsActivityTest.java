package com.quavafen.setttings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.quavafen.cache.ImageCacheFactory;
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

import java.io.ByteArrayInputStream;
import java.io.File;

import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void clearCacheEmptiesTheImageCache() throws Exception {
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
		Stand.until("the measured cache", () -> size.getText().length() > 0);
		assertNotEquals(none, size.getText().toString());

		settings.findViewById(R.id.cleanCache_item).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stand.until("the emptied cache", () -> none.equals(size.getText().toString()));
		assertEquals(View.VISIBLE, size.getVisibility());
		assertFalse(cached.exists());
	}
}
