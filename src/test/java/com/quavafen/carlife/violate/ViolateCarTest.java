/*
 * Each test drives real activities under Robolectric and then checks up to three places: the local
 * CarDbManager, the ViolationApi module of the Stand server, and the texts shown in the views.
 * Launches are followed one at a time: start() takes the application's next started intent, checks
 * its class and builds that activity. So each launch must be taken in the order it happened, and
 * addCar also takes the detail page it opens. Work that finishes later is awaited with
 * Stand.until, and pending work is run with Stand.settle. The web-page cases call the
 * WebAppInterface bridge directly, as the page's script would, and read the javascript: urls the
 * WebView loads back.
 */
package com.quavafen.carlife.violate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavafen.carlife.violate.carmanage.ViolateManageCarActivity;
import com.quavafen.carlife.violate.carmanage.ViolateManageCarLicenseUploadActivity;
import com.quavafen.carlife.violate.carmanage.ViolateManageOrderCarLicenseUploadActivity;
import com.quavafen.carlife.violate.data.CarDbManager;
import com.quavafen.carlife.violate.data.ProvinceInfo;
import com.quavafen.carlife.violate.detail.ViolateDetailActivity;
import com.quavafen.carlife.violate.province.ProvinceChooseActivity;
import com.quavafen.fragment.MineTab;
import com.quavafen.imagechoose.ImageChooser;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.MainActivity;
import com.quavafen.quavafen.R;
import com.quavafen.webview.ContentWebViewActivity;
import com.quavafen.webview.appinterface.WebAppInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.AccountApi;
import backend.ViolationApi;
import testsupport.Stand;

/**
 * A signed-out user's cars on the violation home: add one through the form (kept in the local
 * database and by the stand-in, shown as a card, the click counted), the form's refusals, the
 * plate's province keyboard and query province, licence photos, deleting a car from the form and
 * from the violation web page (which is told of it), a queried car's last query time on its card,
 * and the home's customer service.
 */
@RunWith(RobolectricTestRunner.class)
public class ViolateCarTest {

	/**
	 * The Robolectric application, used for launches, the car database and reading the activities
	 * started through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Every test starts with the Stand server running and no user signed in, so cars belong to a
	 * signed-out user unless a test signs in itself.
	 */
	@Before
	public void signedOut() {
		Stand.server();
		MineTab.signedOut();
	}

	@Test
	public void addsACarFromTheHomeAndShowsItsCard() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tab bar fills in later, so the test waits until a visible view in the main content
		// reads exactly 查违章.
		Stand.until("the carlife tab", () -> find(main.findViewById(R.id.main_content), "查违章") != null);
		click(find(main.findViewById(R.id.main_content), "查违章"));
		// The tab's click must have started the violation home; start() fails if the next started
		// activity is another class.
		ViolateMainActivity home = start(ViolateMainActivity.class);

		// Only the plate's tail is typed, and every check below uses 粤A7V001, so the form supplies
		// the province prefix 粤 when none is chosen.
		addCar(home, "A7V001", "7001001");

		assertEquals("车辆添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(CarDbManager.getInstance(app).hasCarWithNum("粤A7V001"));
		assertEquals("7001001", serverCar("粤A7V001").get("eng_num"));
		// The card is added to the pager after the save, so the test waits for it rather than
		// reading it at once.
		Stand.until("the card", () -> Stand.texts(home.findViewById(R.id.viewPager)).contains("粤A7V001"));
		// The add click is also reported: the server must hold a statistics entry with the add-car
		// page name and funid 12.
		assertTrue(Stand.server().module(ViolationApi.class).statistics().stream()
				.anyMatch(s -> "click_add_car ".equals(s.get("page")) && Integer.valueOf(12).equals(s.get("funid"))));
	}

	@Test
	public void theFormRefusesAnEmptyPlate() {
		ViolateManageCarActivity form = Robolectric.buildActivity(ViolateManageCarActivity.class,
				new Intent(app, ViolateManageCarActivity.class)).setup().get();
		// Server car count before the save, so the test can show the refused save stored nothing.
		int cars = Stand.server().module(ViolationApi.class).allCars().size();

		((TextView) form.findViewById(R.id.violate_manage_engine_num)).setText("7009001");
		// An engine number without a plate; only the plate's check can refuse this save.
		form.findViewById(R.id.violate_manage_save).performClick();
		Stand.settle();

		assertEquals("请输入车牌号码", ShadowToast.getTextOfLatestToast());
		// A refused save keeps the form open, so the user can correct it.
		assertFalse(form.isFinishing());
		assertEquals(cars, Stand.server().module(ViolationApi.class).allCars().size());
	}

	@Test
	public void deletesTheCarFromItsForm() {
		// The controller is kept so the home can be destroyed at the end and its listener checked.
		ActivityController<ViolateMainActivity> screen = home();
		ViolateMainActivity home = screen.get();
		addCar(home, "A7V002", "7002001");
		// The plate text sits deep inside its card, so the test climbs the parents until it
		// reaches the CarDetailItemView that holds the edit button.
		View card = find(home.findViewById(R.id.viewPager), "粤A7V002");
		while (!(card instanceof CarDetailItemView)) {
			card = (View) card.getParent();
		}
		card.findViewById(R.id.violate_card_edit).performClick();
		Stand.settle();
		// The edit button opens the form for this car, and that form is where its delete button
		// is.
		ViolateManageCarActivity form = start(ViolateManageCarActivity.class);

		form.findViewById(R.id.violate_manage_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete completes in the background, and the form closes only when it is done.
		Stand.until("the delete", form::isFinishing);
		Stand.settle();

		// A deleted car must be gone from all three places: the database, the server and the
		// home's cards.
		assertFalse(CarDbManager.getInstance(app).hasCarWithNum("粤A7V002"));
		assertFalse(serverHas("粤A7V002"));
		assertFalse(Stand.texts(home.findViewById(R.id.viewPager)).contains("粤A7V002"));
		// After destroy, the data manager's handler list must no longer hold the home's handler,
		// or a destroyed screen would keep hearing car changes.
		screen.pause().stop().destroy();
		// The closed home leaves the car list's listeners.
		assertFalse(ReflectionHelpers.<List<?>>getField(ViolateDataManager.getInstance(app), "handlers")
				.contains(ReflectionHelpers.getField(home, "handler")));
	}

	@Test
	public void theProvinceKeyboardFillsThePlatePrefix() {
		ViolateManageCarActivity form = Robolectric.buildActivity(ViolateManageCarActivity.class,
				new Intent(app, ViolateManageCarActivity.class)).setup().get();
		TextView province = form.findViewById(R.id.violate_manage_province);

		// Tapping the province field shows the province keyboard; the keys appear later, so the
		// test waits for the 京 key.
		province.performClick();
		View keyboard = form.findViewById(R.id.violate_manage_keyboard);
		Stand.until("the keyboard", () -> find(keyboard, "京") != null);
		find(keyboard, "京").performClick();
		Stand.settle();
		((TextView) form.findViewById(R.id.violate_manage_car_num)).setText("B7V003");

		assertEquals("京", province.getText().toString());
		// find() returns null for any view that is not VISIBLE, so a null here shows the keyboard
		// was hidden after the pick.
		assertNull(find(keyboard, "京"));
		// With 京 chosen and B7V003 typed, the plate is 京B7V003, and the form fills the query
		// region 北京 from it. The label changes later, so the test waits for it.
		Stand.until("the plate's city", () -> "北京".equals(
				((TextView) form.findViewById(R.id.violate_manage_citys)).getText().toString()));
	}

	@Test
	public void theViolationWebPageDeletesACarAndIsToldOfIt() throws Exception {
		// Opens the violation page the same way a launch would; the ContentWebViewActivity is then
		// built from the intent this dispatch started.
		LaunchDispatcher.dispatchJson(app, "{\"launch\":\"launch_vc_webView\",\"launchParams\":{\"htmlUrl\":\""
				+ Stand.server().baseUrl() + "violation_service/pages/index.jsp\"}}");
		ActivityController<ContentWebViewActivity> pageScreen = Robolectric.buildActivity(ContentWebViewActivity.class,
				Shadows.shadowOf(app).getNextStartedActivity()).setup();
		// The layout's view is a tencent SDK WebView, and getView() gives the platform WebView
		// under it. That is the view whose shadow holds the JavaScript interfaces and the urls
		// loaded.
		WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) pageScreen.get().findViewById(R.id.webView)).getView();
		WebAppInterface bridge = (WebAppInterface) Shadows.shadowOf(web).getJavascriptInterface(WebAppInterface.NAME_WEBAPPINTERFACE);
		// With the listener on, the page is told of changes to the car list through
		// onViolateCarListChange calls.
		bridge.enableViolateCarListListener(true);
		// A saveCarInfo call whose second argument is true adds the car; the same call with false
		// and the stored record's id deletes it.
		bridge.saveCarInfo("{\"car_num\":\"粤A7V004\",\"eng_num\":\"7004001\"}", true);
		Stand.until("the stored car", () -> serverHas("粤A7V004")
				&& CarDbManager.getInstance(app).hasCarWithNum("粤A7V004"));
		// The delete must name the local record, so its id is read from the database.
		long id = CarDbManager.getInstance(app).findCarsByNum("粤A7V004").get(0).getRecordId();
		// Runs the notifications from the add first, so carChangesTold starts after them and
		// counts only the ones from the delete.
		Stand.settle();

		bridge.saveCarInfo("{\"car_num\":\"粤A7V004\",\"eng_num\":\"7004001\",\"is_from_db\":true,\"id\":" + id + "}", false);

		// Told twice, by the local delete and by the server's answer; both as a delete.
		List<String> told = carChangesTold(web, 2);
		assertFalse(serverHas("粤A7V004"));
		assertFalse(CarDbManager.getInstance(app).hasCarWithNum("粤A7V004"));
		// The list is put in the message so that a failing count shows which calls the page
		// received.
		assertEquals(told.toString(), 2, told.stream().filter(url -> url.startsWith("javascript:onViolateCarListChange(3,")).count());
		pageScreen.pause().stop().destroy();
	}

	@Test
	public void aQueriedCarsCardTellsWhenItWasLastQueried() {
		// Plate A12345 and engine A623451 are the car whose query returns records on the server.
		ActivityController<ViolateMainActivity> first = home();
		addCar(first.get(), "A12345", "A623451");
		// Tapping the card opens the detail page, and opening it queries the car's violations.
		click(find(first.get().findViewById(R.id.viewPager), "粤A12345"));
		View detail = start(ViolateDetailActivity.class).getWindow().getDecorView();
		// The detail page is open once a record's text is shown.
		Stand.until("the records", () -> Stand.texts(detail).contains("机动车违反禁止标线指示的"));
		// The home that is still open must show the new 最后查询： time without being reopened.
		Stand.until("the query time on the open home", () -> Stand.texts(first.get().findViewById(R.id.viewPager)).stream().anyMatch(t -> t.startsWith("最后查询：")));
		first.pause().stop().destroy();

		// A freshly opened home shows the time as well, so it is read back from storage and not
		// kept only by the first screen.
		ActivityController<ViolateMainActivity> again = home();
		Stand.until("the query time", () -> Stand.texts(again.get().findViewById(R.id.viewPager)).stream().anyMatch(t -> t.startsWith("最后查询：")));
		again.pause().stop().destroy();
	}

	@Test
	public void theQueryProvinceIsChosenFromTheProvinceList() {
		ViolateManageCarActivity form = Robolectric.buildActivity(ViolateManageCarActivity.class,
				new Intent(app, ViolateManageCarActivity.class)).setup().get();
		form.findViewById(R.id.violate_manage_citys_layout).performClick();
		// The query-region field starts ProvinceChooseActivity for a result; that request's intent
		// is reused to build the chooser and, below, to return its answer.
		Intent pick = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(ProvinceChooseActivity.class.getName(), pick.getComponent().getClassName());
		ProvinceChooseActivity chooser = Robolectric.buildActivity(ProvinceChooseActivity.class, pick).setup().get();
		ListView list = chooser.findViewById(R.id.list);
		Stand.until("the provinces", () -> Stand.rows(list).contains("浙江"));
		((TextView) chooser.findViewById(R.id.search)).setText("zj");
		// Typing zj in the search box must keep 浙江 and drop 北京 from the rows.
		assertTrue(Stand.rows(list).toString(), Stand.rows(list).contains("浙江") && !Stand.rows(list).contains("北京"));
		// The list may hold rows that are not provinces, so the click goes to the first row whose
		// item is a ProvinceInfo.
		int row = 0;
		while (!(list.getItemAtPosition(row) instanceof ProvinceInfo)) {
			row++;
		}
		list.performItemClick(null, row, row);

		assertTrue(chooser.isFinishing());
		// The chooser's result code and intent are handed to the form by the test itself, as the
		// answer to the same request.
		Shadows.shadowOf(form).receiveResult(pick, Shadows.shadowOf(chooser).getResultCode(), Shadows.shadowOf(chooser).getResultIntent());
		assertEquals("浙江", ((TextView) form.findViewById(R.id.violate_manage_citys)).getText().toString());
	}

	@Test
	public void licencePhotosPickedForANewCarAreUploadedWhenItIsSaved() throws Exception {
		ViolateManageCarActivity form = Robolectric.buildActivity(ViolateManageCarActivity.class,
				new Intent(app, ViolateManageCarActivity.class)).setup().get();
		// The licence row opens the upload page for a result; that page is built directly from the
		// intent requested.
		form.findViewById(R.id.violate_manage_license_layout).performClick();
		Intent open = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
		ViolateManageCarLicenseUploadActivity page = Robolectric.buildActivity(
				ViolateManageCarLicenseUploadActivity.class, open).setup().get();
		byte[] front = pick(page, R.id.license_upload, "front A7V005");
		byte[] back = pick(page, R.id.license_back_upload, "back A7V005");
		// The page's result is a cancel with no data, yet the form's label must still say the
		// photos are picked and will upload on save.
		Shadows.shadowOf(form).receiveResult(open, Activity.RESULT_CANCELED, null);
		assertEquals("已选择，保存后上传", ((TextView) form.findViewById(R.id.violate_manage_license_state)).getText().toString());

		((TextView) form.findViewById(R.id.violate_manage_car_num)).setText("A7V005");
		((TextView) form.findViewById(R.id.violate_manage_engine_num)).setText("7005001");
		form.findViewById(R.id.violate_manage_save).performClick();
		// The form closes once the car is saved, and the car is then read from the server.
		Stand.until("the saved car", form::isFinishing);
		Map<String, Object> car = serverCar("粤A7V005");
		// The car's licence urls must lead to the same bytes that were picked, front and back
		// separately.
		assertArrayEquals(front, uploaded(car.get("license")));
		assertArrayEquals(back, uploaded(car.get("license_back")));
	}

	@Test
	public void theViolationWebPageReplacesTheLicencePhotosOfACar() throws Exception {
		// Signs in a new user, so the car added below can be found through that user's id.
		String phone = MineTab.newPhone();
		MineTab.signIn(phone, "Owner");
		LaunchDispatcher.dispatchJson(app, "{\"launch\":\"launch_vc_webView\",\"launchParams\":{\"htmlUrl\":\""
				+ Stand.server().baseUrl() + "violation_service/pages/index.jsp\"}}");
		ActivityController<ContentWebViewActivity> pageScreen = Robolectric.buildActivity(ContentWebViewActivity.class,
				Shadows.shadowOf(app).getNextStartedActivity()).setup();
		ContentWebViewActivity page = pageScreen.get();
		WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webView)).getView();
		WebAppInterface bridge = (WebAppInterface) Shadows.shadowOf(web).getJavascriptInterface(WebAppInterface.NAME_WEBAPPINTERFACE);
		// Adds the car from the web page; the server stores it under the signed-in user.
		bridge.saveCarInfo("{\"car_num\":\"粤A7V006\",\"eng_num\":\"7006001\"}", true);
		String user = Stand.server().module(AccountApi.class).userIdByPhone(phone);
		Stand.until("the stored car", () -> !Stand.server().module(ViolationApi.class).carsOfUser(user).isEmpty());
		// The upload call needs the server's id for the car, not a local record id.
		long id = ((Number) serverCar("粤A7V006").get("id")).longValue();

		bridge.uploadDriverLicense(id, "javascript:onLicense()");
		Intent open = Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
		ActivityController<ViolateManageOrderCarLicenseUploadActivity> uploadScreen = Robolectric.buildActivity(
				ViolateManageOrderCarLicenseUploadActivity.class, open).setup();
		ViolateManageOrderCarLicenseUploadActivity upload = uploadScreen.get();
		// Lets the upload page finish loading before the photos are picked.
		Stand.settle();
		byte[] front = pick(upload, R.id.license_upload, "front A7V006");
		byte[] back = pick(upload, R.id.license_back_upload, "back A7V006");
		// Going back with new photos asks for confirmation; the positive button starts the upload,
		// and the page closes when it is done.
		upload.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stand.until("the uploads", upload::isFinishing);

		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(front, uploaded(serverCar("粤A7V006").get("license")));
		assertArrayEquals(back, uploaded(serverCar("粤A7V006").get("license_back")));
		// The upload page's result is handed to the web page, which reports the outcome through
		// the callback url.
		Shadows.shadowOf(page).receiveResult(open, Shadows.shadowOf(upload).getResultCode(), Shadows.shadowOf(upload).getResultIntent());
		assertEquals("javascript:onLicense(true)", Shadows.shadowOf(web).getLastLoadedUrl());
		uploadScreen.pause().stop().destroy();
		pageScreen.pause().stop().destroy();
	}

	@Test
	public void customerServiceOpensTheServicePageForTheUsersCity() {
		// The launch JSON starts the violation home; no signed-in user is present.
		LaunchDispatcher.dispatchJson(app, "{\"launch\":\"launch_vc_illegal_home\",\"launchParams\":{}}");
		ActivityController<ViolateMainActivity> screen = Robolectric.buildActivity(ViolateMainActivity.class,
				Shadows.shadowOf(app).getNextStartedActivity()).setup();
		ViolateMainActivity home = screen.get();
		View service = home.findViewById(R.id.custom_service);
		// The customer service button is hidden at first and shown once the home has loaded.
		Stand.until("the service button", () -> service.getVisibility() == View.VISIBLE);
		service.performClick();

		Intent page = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(ContentWebViewActivity.class.getName(), page.getComponent().getClassName());
		// The service page is opened as a POST to the custom service url with page_type=0, and the
		// posted data must name the 违章绑车用户 type.
		assertEquals(Stand.server().baseUrl() + "violation_service/pages/peccancy_custom/index.jsp?page_type=0",
				page.getStringExtra("key_url"));
		assertTrue(page.getBooleanExtra("key_use_post", false));
		assertTrue(page.getStringExtra("key_post_data"), page.getStringExtra("key_post_data").contains("违章绑车用户"));
		screen.pause().stop().destroy();
	}

	/** The violation home as its launch opens it; the test destroys it, so that it hears no later test's cars. */
	private ActivityController<ViolateMainActivity> home() {
		LaunchDispatcher.dispatchJson(app, "{\"launch\":\"launch_vc_illegal_home\",\"launchParams\":{}}");
		ActivityController<ViolateMainActivity> screen = Robolectric.buildActivity(ViolateMainActivity.class,
				Shadows.shadowOf(app).getNextStartedActivity()).setup();
		// Lets the home finish its first load before the test uses it.
		Stand.settle();
		return screen;
	}

	/** The car changes the page is told of, in order: the main looper is run one task at a time. */
	private static List<String> carChangesTold(WebView web, int count) throws InterruptedException {
		List<String> told = new ArrayList<>();
		// The url loaded when counting starts, so earlier loads are never counted.
		String last = Shadows.shadowOf(web).getLastLoadedUrl();
		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		// At most ten seconds; if fewer calls arrive in that time, the shorter list is returned
		// and the caller's assertion fails.
		long end = System.currentTimeMillis() + 10000;
		while (told.size() < count && System.currentTimeMillis() < end) {
			// When the looper is idle, the method sleeps 20 ms so background work can post.
			// Otherwise it runs a single task, so each url can be read before the next load
			// replaces it.
			if (looper.isIdle()) {
				Thread.sleep(20);
			} else {
				looper.runOneTask();
			}
			String url = Shadows.shadowOf(web).getLastLoadedUrl();
			// Urls are compared by identity, so two loads with equal text still count twice if
			// they are separate strings, as the two delete calls checked above are.
			if (url != last && url.startsWith("javascript:onViolateCarListChange(")) {
				told.add(url);
			}
			last = url;
		}
		return told;
	}

	/** Fills and saves the add form from the home's add card; waits until the form is done. */
	private void addCar(ViolateMainActivity home, String plate, String engine) {
		// Lets the home show its cards, including the add card with its plus sign.
		Stand.settle();
		click(find(home.findViewById(R.id.viewPager), "+"));
		ViolateManageCarActivity form = start(ViolateManageCarActivity.class);
		((TextView) form.findViewById(R.id.violate_manage_car_num)).setText(plate);
		((TextView) form.findViewById(R.id.violate_manage_engine_num)).setText(engine);
		form.findViewById(R.id.violate_manage_save).performClick();
		Stand.until("the saved car", form::isFinishing);
		// Saving opens the new car's detail page; taking that intent here leaves the next start()
		// to find the launch it expects.
		assertEquals(ViolateDetailActivity.class.getName(),
				Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Each call uses up one started intent, so calls must follow the order in which activities
	 * were launched.
	 */
	private <T extends Activity> T start(Class<T> type) {
		Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		Stand.settle();
		return activity;
	}

	/** Picks a photo for one side of a licence page, as the image chooser answers it; its bytes. */
	private static byte[] pick(Activity page, int button, String content) throws Exception {
		// A temporary file holding the text's UTF-8 bytes; the same bytes are returned so the
		// caller can compare them with what is uploaded.
		File photo = File.createTempFile("licence", ".jpg");
		byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
		Files.write(photo.toPath(), bytes);
		page.findViewById(button).performClick();
		// The side's button must start the ImageChooser for a result.
		Intent choose = Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(ImageChooser.class.getName(), choose.getComponent().getClassName());
		// Answers as the chooser would, with one path in the list and the same edit type the
		// request carried (0 if it carried none).
		Shadows.shadowOf(page).receiveResult(choose, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(ImageChooser.KEY_SELECT_IMAGE_PATHS, new ArrayList<>(Collections.singletonList(photo.getPath())))
				.putExtra(ImageChooser.KEY_EDIT_TYPE, choose.getIntExtra(ImageChooser.KEY_EDIT_TYPE, 0)));
		return bytes;
	}

	/** The file the stand-in keeps under a licence photo's url. */
	private static byte[] uploaded(Object url) {
		// Precondition: the url starts with the server base url plus FILES_PATH. The rest is the
		// key; for baseUrl + FILES_PATH + "a1", the key is a1.
		String key = String.valueOf(url).substring((Stand.server().baseUrl() + ViolationApi.FILES_PATH).length());
		// The upload may finish after the form or page has closed, so the method waits for the
		// file.
		Stand.until("the upload of " + key, () -> Stand.server().module(ViolationApi.class).uploadedFile(key) != null);
		return Stand.server().module(ViolationApi.class).uploadedFile(key);
	}

	private static Map<String, Object> serverCar(String plate) {
		// First car on the server whose car_num equals the plate, or null if there is none.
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
		// Climbs from the given view to its nearest clickable ancestor, which is the view that
		// handles the click. Some ancestor must be clickable.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		Stand.settle();
	}

	private static View find(View v, String text) {
		// A view that is not VISIBLE is skipped along with everything inside it, so hidden text is
		// never found.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The whole text must match; the search is depth-first and returns the first match in
		// child order.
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
