/*
 * Robolectric tests of the two galleries. The first opens an article in ContentWebViewActivity and
 * calls its JavaScript bridge to view three images from the second one, then checks the viewer's
 * index, page number and save button. The second adds a parking lot with two photos on the test
 * server, opens its detail, gallery and full-screen view, then uploads a new photo through
 * EditGalleryActivity. It checks that the server stored exactly that file's bytes.
 */
package com.quavafen.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.quavafen.carlife.detail.CarlifeDetailActivity;
import com.quavafen.fragment.MineTab;
import com.quavafen.imagechoose.ImageChooser;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.AddMorePictureComp;
import com.quavafen.webview.ContentWebViewActivity;
import com.quavafen.webview.appinterface.WebAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.CarlifeApi;
import backend.ContributeApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	@Test
	public void aPagesImagesOpenInTheViewerAtTheTappedOneWithItsPageNumber() {
		Application app = RuntimeEnvironment.getApplication();
		String base = Stand.server().baseUrl() + "discovery_service/pages/img/";
		// The launch only starts an activity on the application, so the next started intent is
		// built into the page.
		LaunchDispatcher.dispatchJson(app, "{\"launch\":\"launch_vc_webView\",\"launchParams\":{\"htmlUrl\":\""
				+ Stand.server().baseUrl() + "discovery_service/pages/article/index.jsp\",\"title\":\"图集\"}}");
		ContentWebViewActivity page = Robolectric.buildActivity(ContentWebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The X5 WebView wraps a platform WebView, whose shadow holds the registered bridge.
		WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webView)).getView();
		((WebAppInterface) shadowOf(web).getJavascriptInterface(WebAppInterface.NAME_WEBAPPINTERFACE))
				.webReviewImage("[\"" + base + "1.jpg\",\"" + base + "2.jpg\",\"" + base + "3.jpg\"]", 1);
		// A one-slot array lets the lambda keep the intent it found, since lambdas cannot assign a
		// local variable.
		Intent[] shown = new Intent[1];
		Stand.until("the viewer", () -> (shown[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(WebViewFullScreenViewActivity.class.getName(), shown[0].getComponent().getClassName());

		WebViewFullScreenViewActivity viewer = Robolectric.buildActivity(WebViewFullScreenViewActivity.class, shown[0]).setup().get();
		TextView indicator = viewer.findViewById(R.id.comp_fullscreen_view_image_indicator);
		GalleryViewPager pager = viewer.findViewById(R.id.fullscreen_pager);
		// Index 1 of three images is shown one-based as 2/3.
		assertEquals("2/3", indicator.getText().toString());
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.comp_fullscreen_pic_save_button).getVisibility());
		// Moving the pager updates the indicator at once: index 2 gives 3/3.
		pager.setCurrentItem(2);
		assertEquals("3/3", indicator.getText().toString());
	}

	@Test
	public void aShopsPhotosShowInItsGalleryWhoseAddButtonUploadsNewOnes() throws Exception {
		MineTab.signIn(MineTab.newPhone(), "Photographer");
		// The nanoTime suffix makes the lot's name unique, so the wait on the detail's text
		// matches only this lot.
		String name = "相册停车场" + System.nanoTime();
		List<String> photos = Arrays.asList(Stand.server().baseUrl() + "img/p1.jpg", Stand.server().baseUrl() + "img/p2.jpg");
		Map<String, Object> lot = new LinkedHashMap<>();
		lot.put("type", 1);
		lot.put("name", name);
		lot.put("address", "广州市东风路3号");
		lot.put("attrs", new LinkedHashMap<>());
		lot.put("imglist", photos);
		// addShop returns the new lot's id, which the detail intent and the upload check both use.
		long id = Stand.server().module(CarlifeApi.class).addShop(lot);
		Intent show = new Intent(RuntimeEnvironment.getApplication(), CarlifeDetailActivity.class)
				.putExtra(CarlifeDetailActivity.DETAIL_ID_EXTRA, id).putExtra(CarlifeDetailActivity.DETAIL_TYPE_EXTRA, 1);
		CarlifeDetailActivity detail = Robolectric.buildActivity(CarlifeDetailActivity.class, show).setup().get();
		Stand.until("the lot's detail", () -> Stand.texts(detail.getWindow().getDecorView()).contains(name));
		detail.findViewById(R.id.carlife_detail_gallery).performClick();
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(OnlineGalleryActivity.class.getName(), open.getComponent().getClassName());

		OnlineGalleryActivity gallery = Robolectric.buildActivity(OnlineGalleryActivity.class, open).setup().get();
		GridView grid = gallery.findViewById(R.id.gallery_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		// Tapping grid item 1 must open the full-screen viewer with the same URL list and position
		// 1.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent full = shadowOf(gallery).getNextStartedActivity();
		assertEquals(CompFullScreenViewActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(photos, full.getStringArrayListExtra("iconPath"));
		assertEquals(1, full.getIntExtra("position", -1));

		// The title bar keeps its add button in the private field menuItemView, so it is read by
		// reflection.
		View add = ReflectionHelpers.getField(gallery.findViewById(R.id.gallery_titlebar), "menuItemView");
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		EditGalleryActivity edit = Robolectric.buildActivity(EditGalleryActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
		AddMorePictureComp pictures = edit.findViewById(R.id.edit_gallery_gridview);
		// Cell 0 of the picture grid is the one whose click starts ImageChooser.
		pictures.getAdapter().getView(0, null, pictures).performClick();
		Intent choose = shadowOf(edit).getNextStartedActivity();
		assertEquals(ImageChooser.class.getName(), choose.getComponent().getClassName());
		File photo = File.createTempFile("gallery", ".jpg");
		// The photo's bytes include the lot's unique name, so the comparison at the end matches
		// this test's upload only.
		byte[] bytes = ("photo of " + name).getBytes("UTF-8");
		Files.write(photo.toPath(), bytes);
		// The chooser's result echoes the edit type it was started with, along with the chosen
		// file's path.
		shadowOf(edit).receiveResult(choose, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(ImageChooser.KEY_SELECT_IMAGE_PATHS, new ArrayList<>(Arrays.asList(photo.getPath())))
				.putExtra(ImageChooser.KEY_EDIT_TYPE, choose.getIntExtra(ImageChooser.KEY_EDIT_TYPE, 0)));
		assertEquals(2, pictures.getAdapter().getCount());

		TextView submit = edit.findViewById(R.id.edit);
		assertEquals(Arrays.asList("提交"), Stand.texts(submit));
		submit.performClick();
		// The edit screen finishes at once while the upload continues, so success is read from the
		// later toast.
		assertTrue(edit.isFinishing());
		ContributeApi api = Stand.server().module(ContributeApi.class);
		Stand.until("the uploaded photo", () -> "图片上传成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, api.galleryPictures(id).size());
		// The server holds one picture for the lot, byte for byte the file that was chosen.
		assertArrayEquals(bytes, api.galleryPictures(id).get(0));
	}
}
