package com.quavafen.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.widget.TextView;

import com.quavafen.assist.accident.AccidentCameraActivity;
import com.quavafen.jump.LaunchDispatcher;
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

import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class AssistActivityTest {

	@Test
	public void assistLaunchOpensTheAssistHome() {
		Stand.server();
		Application app = RuntimeEnvironment.getApplication();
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
		Camera.Parameters params = Camera.open(ShadowCamera.getLastOpenedCameraId()).getParameters();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, params.getFlashMode());
		assertEquals(activity.getString(R.string.assist_flashlight_open),
				((TextView) activity.findViewById(R.id.carlife_assist_flashlight_text)).getText().toString());
		controller.pause();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, params.getFlashMode());
	}

	@Test
	public void accidentDialogPhotoItemOpensTheCameraScreenWhoseButtonStartsTheCamera() {
		Stand.server();
		AssistActivity activity = Robolectric.buildActivity(AssistActivity.class).setup().get();
		activity.findViewById(R.id.carlife_assist_traffic_solution).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(AccidentCameraActivity.class.getName(), intent.getComponent().getClassName());

		AccidentCameraActivity camera = Robolectric.buildActivity(AccidentCameraActivity.class, intent).setup().get();
		camera.findViewById(R.id.assist_accident_take_photo).performClick();
		Intent capture = Shadows.shadowOf(camera).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		assertTrue(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null);
	}
}
