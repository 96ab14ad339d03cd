/*
 * Runs the app's launcher screen against Stand.server() and walks the main tab bar child by child.
 * For each tab it clicks it, settles, prints the content texts and passes the decor view to
 * writePng. At the end it returns to the first tab for the one assertion. writePng returns at once
 * unless the start.png property names a directory.
 */
package com.quavafen.quavafen;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.quavafen.quavafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import testsupport.Stand;

/**
 * The program's start: the backend stand-in runs, Robolectric creates QuavafenApplication and the
 * launcher MainActivity, and what the screen shows is printed tab by tab. With the System property
 * start.png (see StartScreenshot) each tab is also drawn into a PNG.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	@Test
	public void startsOnTheCarlifeTabAndShowsEveryTab() throws Exception {
		Stand.server();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup tabs = activity.findViewById(R.id.main_tab_layout);
		// The tab bar fills after setup, so the loop bound is read only once it has children. With
		// no tabs the loop would do nothing, and only the final check would run.
		Stand.until("the tab bar", () -> tabs.getChildCount() > 0);
		Stand.settle();
		View content = activity.findViewById(R.id.main_content);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).performClick();
			Stand.settle();
			List<String> texts = Stand.texts(content);
			System.out.println("== tab " + (i + 1) + ": " + Stand.texts(tabs.getChildAt(i)));
			System.out.println(String.join(" | ", texts));
			writePng(activity.getWindow().getDecorView(), "start-tab" + (i + 1) + ".png");
		}
		// After the loop the last tab is selected, so the first tab is clicked again before its
		// content is checked for 广州.
		tabs.getChildAt(0).performClick();
		Stand.settle();
		assertTrue(Stand.texts(content).contains("广州"));
	}

	private static void writePng(View root, String name) throws Exception {
		String dir = System.getProperty("start.png");
		if (dir == null || dir.isEmpty()) {
			return;
		}
		// The view is measured and laid out at exactly 1080 by 1920, the size of the bitmap. That
		// way every PNG has the same size whatever screen Robolectric reports.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(dir, name);
		// Creates the property's directory if it is missing. The result of mkdirs is not checked.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file);
	}
}
