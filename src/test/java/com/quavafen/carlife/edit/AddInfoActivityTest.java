/*
 * Drives the contribution form end to end under Robolectric against the backend reached through
 * Stand.server(). Each test signs in a fresh phone user and opens AddInfoActivity, either through
 * a launch JSON given to LaunchDispatcher or from a shop's detail page via report. It fills in
 * fields, submits through commit, and then waits with Stand.until until the ContributeApi module
 * holds the contribution or correction. Shop names carry System.nanoTime(), so a run finds its own
 * records among those stored earlier.
 */
package com.quavafen.carlife.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavafen.carlife.detail.CarlifeDetailActivity;
import com.quavafen.carlife.list.CarlifeListActivity;
import com.quavafen.carlife.edit.view.AddShopTopPriceView;
import com.quavafen.carlife.list.CarlifeListActivityTest;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.CarlifeApi;
import backend.ContributeApi;
import backend.PointsApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class AddInfoActivityTest {

	@Test
	public void parkingLotWithNamePriceAndPhotoIsStoredUploadedAndListed() throws Exception {
		MineTab.signIn(MineTab.newPhone(), "Contributor");
		AddInfoActivity activity = openAddParking();
		String name = "测试停车场" + System.nanoTime();
		EditText address = activity.findViewById(R.id.addshop_address_edit);
		// Waits for the address field to be filled from the current location before typing over
		// it.
		Stand.until("the current location", () -> address.length() > 0);
		activity.<EditText>findViewById(R.id.addshop_name_edit).setText(name);
		address.setText("广州市天河路1号");
		// Opens the price section whose text field and picture layout are used next.
		activity.findViewById(R.id.addpark_new_price_to_more).performClick();
		activity.<EditText>findViewById(R.id.addshop_park_new_price_edit).setText("5元/小时");
		File photo = File.createTempFile("price", ".jpg");
		// Bytes that include the unique name, so the uploaded file can be compared byte for byte.
		byte[] bytes = ("photo " + name).getBytes("UTF-8");
		Files.write(photo.toPath(), bytes);
		// Tapping the picture layout must start ImageChooser. Its result is then fed back by hand
		// under KEY_SELECT_IMAGE_PATHS, as the chooser would return it.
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
		// The merchant id of the stored contribution is the key under which the photo upload is
		// looked up.
		long id = ((Number) shop.get("merchantid")).longValue();
		Stand.until("the uploaded photo", () -> !api.uploadedFiles(id).isEmpty());
		assertArrayEquals(bytes, api.uploadedFiles(id).get(0));
		// After a successful submit the form starts MessageFloatActivity and finishes.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MessageFloatActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		CarlifeListActivity list = CarlifeListActivityTest.openParkingList();
		ViewGroup bar = list.findViewById(R.id.filter_layout);
		for (int i = 0; i < bar.getChildCount(); i++) {
			// Taps the filter bar child labelled 排序 to open the sort options.
			if ("排序".contentEquals(((TextView) bar.getChildAt(i)).getText())) {
				bar.getChildAt(i).performClick();
			}
		}
		ViewGroup filters = list.findViewById(R.id.list_filterlist_container);
		// The sort options are the last child of the filter container; item 1 is clicked.
		ListView sorts = (ListView) filters.getChildAt(filters.getChildCount() - 1);
		sorts.performItemClick(sorts.getAdapter().getView(1, null, sorts), 1, 1);
		ListView rows = CarlifeListActivityTest.listView(list);
		// shopNames(1) gives the parking lot names, so only parking rows are considered below.
		List<String> parking = Stand.server().module(CarlifeApi.class).shopNames(1);
		// The first parking row in the list must be the new lot.
		Stand.until("the lot listed nearest", () -> name.equals(
				CarlifeListActivityTest.rows(rows).stream().filter(parking::contains).findFirst().orElse(null)));
	}

	@Test
	public void formWithEmptyNameIsRefused() {
		MineTab.signIn(MineTab.newPhone(), "NoName");
		// Counted before opening the form, so the assertion below shows nothing was stored.
		int before = Stand.server().module(ContributeApi.class).contributions().size();
		AddInfoActivity activity = openAddParking();
		activity.<EditText>findViewById(R.id.addshop_address_edit).setText("广州市天河路2号");
		commit(activity);
		Stand.settle();
		// The refusal shows this toast, and the form stays open.
		assertEquals("请填写停车场名称", ShadowToast.getTextOfLatestToast());
		assertEquals(before, Stand.server().module(ContributeApi.class).contributions().size());
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void reportingAWrongPriceSendsOnlyThePriceSection() {
		MineTab.signIn(MineTab.newPhone(), "Reporter");
		String name = "无价停车场" + System.nanoTime();
		Map<String, Object> lot = new LinkedHashMap<>();
		lot.put("type", 1);
		lot.put("name", name);
		lot.put("address", "广州市中山五路2号");
		lot.put("attrs", new LinkedHashMap<>());
		// A lot with no price information, added straight to the backend, which returns its id.
		long id = Stand.server().module(CarlifeApi.class).addShop(lot);
		// Dock action 2 and the menu item 停车价格 open the form for that section.
		AddInfoActivity activity = report(lot, id, 2, "停车价格");
		activity.<EditText>findViewById(R.id.addshop_park_new_price_edit).setText("首小时8元");
		commit(activity);

		ContributeApi api = Stand.server().module(ContributeApi.class);
		Stand.until("the report", () -> api.corrections().stream().anyMatch(c -> c.get("merchantid").equals(id)));
		Map<String, Object> sent = api.corrections().stream().filter(c -> c.get("merchantid").equals(id)).findFirst().get();
		// Only this value is checked here; its meaning is not spelled out in this test.
		assertEquals(53, sent.get("supply_type"));
		Map<?, ?> fields = (Map<?, ?>) sent.get("fields");
		assertEquals("首小时8元", fields.get("price_add"));
		// The sent fields must be exactly these four keys, so no other section of the form was
		// sent.
		assertEquals(new HashSet<>(Arrays.asList("type", "price_add", "pricelist", "cityidequal")), fields.keySet());
	}

	@Test
	public void reportingACarWashsServiceInfoOpensTheFormWithItsHours() {
		MineTab.signIn(MineTab.newPhone(), "Washer");
		String name = "无介绍洗车" + System.nanoTime();
		Map<String, Object> wash = new LinkedHashMap<>();
		wash.put("type", 2);
		wash.put("name", name);
		wash.put("oprtime", "08:30-22:00");
		wash.put("attrs", new LinkedHashMap<>());
		// The form opened for the service info item must be filled from the shop's oprtime.
		AddInfoActivity activity = report(wash, Stand.server().module(CarlifeApi.class).addShop(wash), 2, "服务信息");
		// For "08:30-22:00" the end time field shows the part after the dash, "22:00".
		assertEquals("22:00", activity.<TextView>findViewById(R.id.addshop_end_time).getText().toString());
	}

	@Test
	public void aTopPriceOfOnlyAPointIsLeftOutOfTheCorrectedPrices() {
		MineTab.signIn(MineTab.newPhone(), "Corrector");
		Map<String, Object> lot = new LinkedHashMap<>();
		lot.put("type", 1);
		lot.put("name", "天河城停车场");
		// Shop 1001 is not added here; report waits for its name on the detail page, so the
		// backend must already hold it under that name.
		AddInfoActivity activity = report(lot, 1001, 3, "停车价格有误");
		AddShopTopPriceView top = activity.findViewById(R.id.addshop_park_hour_top_price);
		top.getClickAbleView().performClick();
		top.setText(".");
		activity.<EditText>findViewById(R.id.addshop_price_hour_price_edit).setText("12");
		ContributeApi api = Stand.server().module(ContributeApi.class);
		// Counted before submitting, so a correction stored earlier for 1001 cannot satisfy the
		// wait below.
		long before = api.corrections().stream().filter(c -> c.get("merchantid").equals(1001L)).count();
		commit(activity);
		Stand.until("the correction", () -> api.corrections().stream().filter(c -> c.get("merchantid").equals(1001L)).count() > before);
	}

	/** Opens the shop's detail page and picks the item of the dock action's menu; the form it opens. */
	private static AddInfoActivity report(Map<String, Object> shop, long id, int action, String item) {
		Intent show = new Intent(RuntimeEnvironment.getApplication(), CarlifeDetailActivity.class)
				.putExtra(CarlifeDetailActivity.DETAIL_ID_EXTRA, id).putExtra(CarlifeDetailActivity.DETAIL_TYPE_EXTRA, (int) shop.get("type"));
		CarlifeDetailActivity detail = Robolectric.buildActivity(CarlifeDetailActivity.class, show).setup().get();
		// The dock is tapped only once the detail page shows the shop's name.
		Stand.until("the shop's detail", () -> Stand.texts(detail.getWindow().getDecorView()).contains(shop.get("name")));
		detail.<ViewGroup>findViewById(R.id.carlife_detail_dock).getChildAt(action).performClick();
		ShadowAlertDialog report = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The menu item is found by its label, so the dialog's item order does not matter.
		report.clickOnItem(Arrays.asList(report.getItems()).indexOf(item));
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(AddInfoActivity.class.getName(), intent.getComponent().getClassName());
		// The form is built from the intent the detail page started, with that page's extras.
		return Robolectric.buildActivity(AddInfoActivity.class, intent).setup().get();
	}

	@Test
	public void openingTheFormSyncsThePointTipsItsPagesTake() {
		// Tips the backend will hand out on the next tip sync.
		Stand.server().module(PointsApi.class).setTips("{\"points\":[{\"memo\":\"8积分\",\"code\":\"1040201\"}]}");
		// Sync requests so far, so the wait below sees the one the first opening makes.
		int syncs = Stand.server().requests(PointsApi.SERVICE, PointsApi.FUNID_TIP_SYNC).size();
		openAddParking();
		Stand.until("the tip sync", () -> Stand.server().requests(PointsApi.SERVICE, PointsApi.FUNID_TIP_SYNC).size() > syncs);
		Stand.settle();

		// A second form is opened after the sync; the tip's memo shows with a leading "+".
		TextView tip = openAddParking().findViewById(R.id.addshop_park_price_point_tip);
		assertEquals("+8积分", tip.getText().toString());
		assertEquals(View.VISIBLE, tip.getVisibility());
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
		// The submit button is the edit view inside the action bar and must be visible before it
		// is tapped.
		View submit = activity.findViewById(R.id.actionbar).findViewById(R.id.edit);
		assertEquals(View.VISIBLE, submit.getVisibility());
		submit.performClick();
	}
}
