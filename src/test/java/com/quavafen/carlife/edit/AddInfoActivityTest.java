package com.quavafen.carlife.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.quavafen.fragment.MineTab;
import com.quavafen.imagechoose.ImageChooser;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.push.floatwind.MessageFloatActivity;
import com.quavafen.quavafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import backend.ContributeApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class AddInfoActivityTest {

	@Test
	public void parkingLotWithNamePriceAndPhotoIsStoredAndUploaded() throws Exception {
		MineTab.signIn(MineTab.newPhone(), "Contributor");
		AddInfoActivity activity = openAddParking();
		String name = "测试停车场" + System.nanoTime();
		activity.<EditText>findViewById(R.id.addshop_name_edit).setText(name);
		activity.<EditText>findViewById(R.id.addshop_address_edit).setText("广州市天河路1号");
		activity.findViewById(R.id.addpark_new_price_to_more).performClick();
		activity.<EditText>findViewById(R.id.addshop_park_new_price_edit).setText("5元/小时");
		File photo = File.createTempFile("price", ".jpg");
		byte[] bytes = ("photo " + name).getBytes("UTF-8");
		Files.write(photo.toPath(), bytes);
		activity.findViewById(R.id.addpark_new_price_edit_pic_layout).performClick();
		Intent choose = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageChooser.class.getName(), choose.getComponent().getClassName());
		ArrayList<String> paths = new ArrayList<>();
		paths.add(photo.getAbsolutePath());
		shadowOf(activity).receiveResult(choose, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(ImageChooser.KEY_SELECT_IMAGE_PATHS, paths));
		activity.findViewById(R.id.addpark_new_price_save_bt).performClick();
		commit(activity);

		ContributeApi api = Stand.server().module(ContributeApi.class);
		Stand.until("the contribution", () -> api.contributions().stream().anyMatch(c -> name.equals(c.get("name"))));
		Map<String, Object> shop = api.contributions().stream().filter(c -> name.equals(c.get("name"))).findFirst().get();
		assertEquals("5元/小时", shop.get("price_add"));
		long id = ((Number) shop.get("merchantid")).longValue();
		Stand.until("the uploaded photo", () -> !api.uploadedFiles(id).isEmpty());
		assertArrayEquals(bytes, api.uploadedFiles(id).get(0));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MessageFloatActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void formWithEmptyNameIsRefused() {
		MineTab.signIn(MineTab.newPhone(), "NoName");
		int before = Stand.server().module(ContributeApi.class).contributions().size();
		AddInfoActivity activity = openAddParking();
		activity.<EditText>findViewById(R.id.addshop_address_edit).setText("广州市天河路2号");
		commit(activity);
		Stand.settle();
		assertEquals("请填写停车场名称", ShadowToast.getTextOfLatestToast());
		assertEquals(before, Stand.server().module(ContributeApi.class).contributions().size());
		assertTrue(!activity.isFinishing());
	}

	static AddInfoActivity openAddParking() {
		Application app = RuntimeEnvironment.getApplication();
		LaunchDispatcher.dispatchJson(app,
				"{\"launch\":\"launch_vc_contribute\",\"launchParams\":{\"serviceType\":1}}");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(AddInfoActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AddInfoActivity.class, intent).setup().get();
	}

	static void commit(AddInfoActivity activity) {
		View submit = activity.findViewById(R.id.actionbar).findViewById(R.id.edit);
		assertEquals(View.VISIBLE, submit.getVisibility());
		submit.performClick();
	}
}
