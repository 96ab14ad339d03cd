package com.quavafen.carlife.violate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavafen.carlife.violate.carmanage.ViolateManageCarActivity;
import com.quavafen.carlife.violate.data.CarDbManager;
import com.quavafen.carlife.violate.detail.ViolateDetailActivity;
import com.quavafen.fragment.MineTab;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.MainActivity;
import com.quavafen.quavafen.R;
import com.quavafen.webview.appinterface.WebAppInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.ViolationApi;
import testsupport.Stand;

/**
 * A signed-out user's cars on the violation home: add one through the form (kept in the local
 * database and by the stand-in, shown as a card), the form's refusals, the plate's province
 * keyboard, and deleting a car from the form and from the violation web page.
 */
@RunWith(RobolectricTestRunner.class)
public class ViolateCarTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void signedOut() {
		Stand.server();
		MineTab.signedOut();
	}

	@Test
	public void addsACarFromTheHomeAndShowsItsCard() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Stand.until("the carlife tab", () -> find(main.findViewById(R.id.main_content), "查违章") != null);
		click(find(main.findViewById(R.id.main_content), "查违章"));
		ViolateMainActivity home = start(ViolateMainActivity.class);

		addCar(home, "A7V001", "7001001");

		assertEquals("车辆添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(CarDbManager.getInstance(app).hasCarWithNum("粤A7V001"));
		assertEquals("7001001", serverCar("粤A7V001").get("eng_num"));
		Stand.until("the card", () -> Stand.texts(home.findViewById(R.id.viewPager)).contains("粤A7V001"));
	}

	@Test
	public void theFormRefusesAnEmptyPlate() {
		ViolateManageCarActivity form = Robolectric.buildActivity(ViolateManageCarActivity.class,
				new Intent(app, ViolateManageCarActivity.class)).setup().get();
		int cars = Stand.server().module(ViolationApi.class).allCars().size();

		((TextView) form.findViewById(R.id.violate_manage_engine_num)).setText("7009001");
		form.findViewById(R.id.violate_manage_save).performClick();
		Stand.settle();

		assertEquals("请输入车牌号码", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertEquals(cars, Stand.server().module(ViolationApi.class).allCars().size());
	}

	@Test
	public void deletesTheCarFromItsForm() {
		ViolateMainActivity home = home();
		addCar(home, "A7V002", "7002001");
		View card = find(home.findViewById(R.id.viewPager), "粤A7V002");
		while (!(card instanceof CarDetailItemView)) {
			card = (View) card.getParent();
		}
		card.findViewById(R.id.violate_card_edit).performClick();
		Stand.settle();
		ViolateManageCarActivity form = start(ViolateManageCarActivity.class);

		form.findViewById(R.id.violate_manage_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stand.until("the delete", form::isFinishing);
		Stand.settle();

		assertFalse(CarDbManager.getInstance(app).hasCarWithNum("粤A7V002"));
		assertFalse(serverHas("粤A7V002"));
		assertFalse(Stand.texts(home.findViewById(R.id.viewPager)).contains("粤A7V002"));
	}

	@Test
	public void theProvinceKeyboardFillsThePlatePrefix() {
		ViolateManageCarActivity form = Robolectric.buildActivity(ViolateManageCarActivity.class,
				new Intent(app, ViolateManageCarActivity.class)).setup().get();
		TextView province = form.findViewById(R.id.violate_manage_province);

		province.performClick();
		View keyboard = form.findViewById(R.id.violate_manage_keyboard);
		Stand.until("the keyboard", () -> find(keyboard, "京") != null);
		find(keyboard, "京").performClick();
		Stand.settle();
		((TextView) form.findViewById(R.id.violate_manage_car_num)).setText("B7V003");

		assertEquals("京", province.getText().toString());
		assertNull(find(keyboard, "京"));
		Stand.until("the plate's city", () -> "北京".equals(
				((TextView) form.findViewById(R.id.violate_manage_citys)).getText().toString()));
	}

	@Test
	public void theViolationWebPageDeletesACar() {
		WebAppInterface bridge = new WebAppInterface(app);
		bridge.saveCarInfo("{\"car_num\":\"粤A7V004\",\"eng_num\":\"7004001\"}", true);
		Stand.until("the stored car", () -> serverHas("粤A7V004")
				&& CarDbManager.getInstance(app).hasCarWithNum("粤A7V004"));
		long id = CarDbManager.getInstance(app).findCarsByNum("粤A7V004").get(0).getRecordId();

		bridge.saveCarInfo("{\"car_num\":\"粤A7V004\",\"eng_num\":\"7004001\",\"is_from_db\":true,\"id\":" + id + "}", false);

		Stand.until("the deleted car", () -> !serverHas("粤A7V004"));
		assertFalse(CarDbManager.getInstance(app).hasCarWithNum("粤A7V004"));
	}

	private ViolateMainActivity home() {
		LaunchDispatcher.dispatchJson(app, "{\"launch\":\"launch_vc_illegal_home\",\"launchParams\":{}}");
		return start(ViolateMainActivity.class);
	}

	/** Fills and saves the add form from the home's add card; waits until the form is done. */
	private void addCar(ViolateMainActivity home, String plate, String engine) {
		Stand.settle();
		click(find(home.findViewById(R.id.viewPager), "+"));
		ViolateManageCarActivity form = start(ViolateManageCarActivity.class);
		((TextView) form.findViewById(R.id.violate_manage_car_num)).setText(plate);
		((TextView) form.findViewById(R.id.violate_manage_engine_num)).setText(engine);
		form.findViewById(R.id.violate_manage_save).performClick();
		Stand.until("the saved car", form::isFinishing);
		assertEquals(ViolateDetailActivity.class.getName(),
				Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	private <T extends Activity> T start(Class<T> type) {
		Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		Stand.settle();
		return activity;
	}

	private static Map<String, Object> serverCar(String plate) {
		for (Map<String, Object> car : Stand.server().module(ViolationApi.class).allCars()) {
			if (plate.equals(car.get("car_num"))) {
				return car;
			}
		}
		return null;
	}

	private static boolean serverHas(String plate) {
		return serverCar(plate) != null;
	}

	private static void click(View view) {
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		Stand.settle();
	}

	private static View find(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
