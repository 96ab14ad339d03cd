/*
 * Covers the car choosers reached through the shared CarlifeListActivityTest helpers rows, click
 * and row, which read and tap list rows by their text. The first test picks a brand and then a
 * model with need_return_data set, confirms the dialog and reads the chosen car from the result
 * intent. The second picks a model while signed out from the settings screen and checks that a new
 * settings screen shows it. The third preselects one brand, checks another and expects both back
 * in order.
 */
package com.quavafen.carlife.carchoose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavafen.assist.setting.AssistSettingActivity;
import com.quavafen.carlife.bean.CarsListItemInfo;
import com.quavafen.carlife.edit.bean.Car4SBrandBean;
import com.quavafen.carlife.list.CarlifeListActivityTest;
import com.quavafen.fragment.MineTab;
import com.quavafen.quavafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class CarChooseListActivityTest {

	@Test
	public void brandThenSeriesReturnsTheCarModel() {
		Stand.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarChooseListActivity.class);
		// With need_return_data set, choosing a model asks for confirmation and then returns the
		// car as a result instead of storing it.
		intent.putExtra("need_return_data", true);
		CarChooseListActivity activity = Robolectric.buildActivity(CarChooseListActivity.class, intent).setup().get();
		ListView brands = activity.findViewById(R.id.carchoose_citylist);
		Stand.until("the brands", () -> CarlifeListActivityTest.rows(brands).contains("宝马"));
		CarlifeListActivityTest.click(brands, "宝马");
		ListView series = activity.findViewById(R.id.level2_ListView);
		String model = "3系 2017款 330Li 豪华型";
		Stand.until("the series of the brand", () -> CarlifeListActivityTest.rows(series).contains(model));
		assertTrue(CarlifeListActivityTest.rows(series).contains("X1"));
		CarlifeListActivityTest.click(series, model);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work posted by the confirm click, so the result code is read after it has been set.
		ShadowLooper.idleMainLooper();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		CarsListItemInfo car = (CarsListItemInfo) shadowOf(activity).getResultIntent().getSerializableExtra("car");
		assertEquals(model, car.getCname());
		// Both the name and the id are checked, so a result carrying the right label but the wrong
		// model fails.
		assertEquals(1010102L, car.getId());
	}

	@Test
	public void modelChosenSignedOutIsKeptAsMyCar() {
		// MineTab.signedOut() runs before the server and screens are set up, so the choice is made
		// with no account.
		MineTab.signedOut();
		Stand.server();
		AssistSettingActivity settings = Robolectric.buildActivity(AssistSettingActivity.class).setup().get();
		settings.findViewById(R.id.assist_setting_mine_car).performClick();
		// The chooser is built from the intent the settings screen started, so it gets exactly the
		// extras that screen sets.
		CarChooseListActivity activity = Robolectric.buildActivity(CarChooseListActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		ListView brands = activity.findViewById(R.id.carchoose_citylist);
		Stand.until("the brands", () -> CarlifeListActivityTest.rows(brands).contains("宝马"));
		CarlifeListActivityTest.click(brands, "宝马");
		ListView series = activity.findViewById(R.id.level2_ListView);
		Stand.until("the series of the brand", () -> CarlifeListActivityTest.rows(series).contains("X1 2017款 sDrive20Li"));
		// On this path the tap on the model finishes the chooser directly, with no confirmation
		// dialog.
		CarlifeListActivityTest.click(series, "X1 2017款 sDrive20Li");
		assertTrue(activity.isFinishing());
		AssistSettingActivity again = Robolectric.buildActivity(AssistSettingActivity.class).setup().get();
		// A new settings screen reads the stored car back, joining brand and model with a space.
		assertEquals("宝马 X1 2017款 sDrive20Li", again.<TextView>findViewById(R.id.assist_setting_mine_car_choose).getText().toString());
	}

	@Test
	public void checkedBrandsComeBackWithTheOnesAlreadyChosen() {
		Stand.server();
		Car4SBrandBean audi = new Car4SBrandBean();
		audi.id = 100;
		audi.name = "奥迪";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarBrandChooseListActivity.class);
		// The brand passed in as already chosen must appear in the label and in the result even
		// though it is never tapped here.
		intent.putParcelableArrayListExtra("already_choosed_brands", new ArrayList<>(Arrays.asList(audi)));
		CarBrandChooseListActivity activity = Robolectric.buildActivity(CarBrandChooseListActivity.class, intent)
				.setup().get();
		ListView brands = activity.findViewById(R.id.carchoose_brandlist);
		Stand.until("the brands", () -> CarlifeListActivityTest.rows(brands).contains("宝马"));
		// The tap goes to the row's checkbox view, not the row itself, which is what toggles the
		// brand.
		CarlifeListActivityTest.row(brands, "宝马").findViewById(R.id.car_brand_checkbox).performClick();
		// Names are joined with "、", with the preselected brand first and the newly checked one
		// after it.
		assertEquals("奥迪、宝马", activity.<TextView>findViewById(R.id.carchoose_already_choose_name).getText().toString());
		TextView confirm = activity.findViewById(R.id.actionbar).findViewById(R.id.edit);
		assertEquals(View.VISIBLE, confirm.getVisibility());
		assertEquals("确定", confirm.getText().toString());
		confirm.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		List<String> names = new ArrayList<>();
		for (Car4SBrandBean brand : shadowOf(activity).getResultIntent()
				.<Car4SBrandBean>getParcelableArrayListExtra("choosed_brands")) {
			names.add(brand.name);
		}
		// The result list keeps the same order: brands passed in first, then brands checked on
		// this screen.
		assertEquals(Arrays.asList("奥迪", "宝马"), names);
		assertTrue(activity.isFinishing());
	}
}
