/*
 * Covers the assist home screen and the screens it opens. Tests reach it through
 * LaunchDispatcher's JSON launch and check its tiles. They toggle the flashlight through the
 * shadow camera and follow the accident dialog to the photo screen's capture intent. They also
 * compare the nearby-services list with what the test server's AssistApi returns for the same
 * location. Activities are started by hand from the intent each click records.
 */
package com.quavafen.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.quavafen.assist.accident.AccidentCameraActivity;
import com.quavafen.assist.arround.AssistAroundActivity;
import com.quavafen.carlife.detail.CarlifeDetailActivity;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.location.locator.LocationService;
import com.quavafen.quavafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.util.List;
import java.util.Map;

import backend.AssistApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class AssistActivityTest {

	@Test
	public void assistLaunchOpensTheAssistHome() {
		// The result is unused; only the call's effect matters before the dispatch.
		Stand.server();
		Application app = RuntimeEnvironment.getApplication();
		// The JSON's launch key selects the screen; launch_vc_assist must resolve to
		// AssistActivity.
		LaunchDispatcher.dispatchJson(app, "{\"launch\":\"launch_vc_assist\"}");
		Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(AssistActivity.class.getName(), intent.getComponent().getClassName());
		AssistActivity activity = Robolectric.buildActivity(AssistActivity.class, intent).setup().get();
		assertTrue(Stand.texts(activity.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("周边服务", "事故处理", "手电筒", "道路救援")));
	}

	@Test
	public void flashlightSwitchesTheTorchOnAndOffWhenTheScreenPauses() {
		ActivityController<AssistActivity> controller = Robolectric.buildActivity(AssistActivity.class).setup();
		AssistActivity activity = controller.get();
		activity.findViewById(R.id.carlife_assist_flashlight).performClick();
		// The parameters are read once; the check after pause relies on this object showing the
		// camera's mode at that time.
		Camera.Parameters params = Camera.open(ShadowCamera.getLastOpenedCameraId()).getParameters();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, params.getFlashMode());
		assertEquals(activity.getString(R.string.assist_flashlight_open),
				((TextView) activity.findViewById(R.id.carlife_assist_flashlight_text)).getText().toString());
		// Pausing the screen must switch the torch off, so leaving the screen never leaves the
		// light on.
		controller.pause();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, params.getFlashMode());
	}

	@Test
	public void accidentDialogPhotoItemOpensTheCameraScreenWhoseButtonStartsTheCamera() {
		Stand.server();
		AssistActivity activity = Robolectric.buildActivity(AssistActivity.class).setup().get();
		activity.findViewById(R.id.carlife_assist_traffic_solution).performClick();
		// Item 0 of the accident dialog is the photo entry that opens AccidentCameraActivity.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(AccidentCameraActivity.class.getName(), intent.getComponent().getClassName());

		AccidentCameraActivity camera = Robolectric.buildActivity(AccidentCameraActivity.class, intent).setup().get();
		camera.findViewById(R.id.assist_accident_take_photo).performClick();
		Intent capture = Shadows.shadowOf(camera).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture intent must carry an output location, so the photo is written where the
		// camera screen expects it.
		assertTrue(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void nearbyServicesListTheStandInsShopsAndARowOpensTheShopsDetail() {
		AssistApi api = Stand.server().module(AssistApi.class);
		AssistActivity home = Robolectric.buildActivity(AssistActivity.class).setup().get();
		home.findViewById(R.id.carlife_assist_service_arround).performClick();
		Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(AssistAroundActivity.class.getName(), intent.getComponent().getClassName());
		AssistAroundActivity around = Robolectric.buildActivity(AssistAroundActivity.class, intent).setup().get();
		ListView list = around.findViewById(R.id.assist_around_list);
		// The list loads from the server in the background; the test polls until it has rows.
		Stand.until("the nearby services", () -> list.getAdapter().getCount() > 0);

		// The expected data is queried with the same location the screen used; with no fix,
		// latitude and longitude are both passed as null.
		LatLng at = LocationService.getInstance(around).getLatLng();
		Map<String, Object> group = (Map<String, Object>) api.around(at == null ? null : String.valueOf(at.latitude),
				at == null ? null : String.valueOf(at.longitude)).get(0);
		Map<String, Object> shop = ((List<Map<String, Object>>) group.get("products")).get(0);
		// The first group's title and its first shop's name and distance must appear among the
		// list's row texts.
		assertTrue(Stand.rows(list).containsAll(java.util.Arrays.asList(group.get("title"), shop.get("name"), shop.get("distance"))));
		list.performItemClick(null, 0, 0);
		Intent detail = Shadows.shadowOf(around).getNextStartedActivity();
		assertEquals(CarlifeDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The -1 defaults make a missing id or type extra fail instead of matching.
		assertEquals(((Number) shop.get("id")).longValue(), detail.getLongExtra(CarlifeDetailActivity.DETAIL_ID_EXTRA, -1));
		assertEquals(((Number) shop.get("servicetype")).intValue(), detail.getIntExtra(CarlifeDetailActivity.DETAIL_TYPE_EXTRA, -1));
	}
}
