/*
 * Robolectric tests that open one car's violation query through the launch dispatcher, as the
 * app's own pages do, then wait for the test server's answer to show as screen text. A car whose
 * numbers match gets its records with count, fine and point totals, and the select-all and submit
 * buttons; a wrong engine number gets only the refusal message.
 */
package com.quavafen.carlife.violate.detail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.quavafen.jump.LaunchDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

import testsupport.Stand;

/**
 * One car's violation query, opened as the violation pages open it (launch_vc_illegal_detail with
 * the car): the stand-in's records of that car with its fine total, or its refusal of numbers that
 * don't match the registered car.
 */
@RunWith(RobolectricTestRunner.class)
public class ViolateDetailTest {

	@Test
	public void listsTheCarsRecordsWithTheFineTotal() {
		View screen = open("粤A7V101", "V7101001");

		// The records arrive after the query returns, so the test waits on one row's title before
		// reading the whole text list.
		Stand.until("the records", () -> Stand.texts(screen).contains("机动车不按规定车道行驶的"));
		List<String> texts = Stand.texts(screen);
		// The full text list is the assertion message, so a failure shows everything the screen
		// held.
		assertTrue(texts.toString(), texts.contains("2条违章"));
		assertTrue(texts.toString(), texts.contains("罚款300.00元"));
		assertTrue(texts.toString(), texts.contains("扣5分"));
		assertTrue(texts.toString(), texts.contains("机动车违反禁止标线指示的"));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("全选", "提交")));
	}

	@Test
	public void aWrongEngineNumberShowsTheRefusal() {
		View screen = open("粤A7V102", "9999999");

		Stand.until("the refusal", () -> Stand.texts(screen)
				.contains("车辆信息与车管所登记不符，请核对发动机号或车架号后重新查询"));
		// A title of this car's records must not appear next to the refusal, so a refused query
		// shows no rows.
		assertFalse(Stand.texts(screen).contains("机动车停车违反规定的"));
	}

	/**
	 * Plate and engine go into the JSON unescaped, so they must hold no quote or backslash.
	 */
	private static View open(String plate, String engine) {
		Stand.server();
		Application app = RuntimeEnvironment.getApplication();
		// The dispatcher only starts an activity on the application, so the next started intent is
		// taken and built into a resumed ViolateDetailActivity.
		LaunchDispatcher.dispatchJson(app, "{\"launch\":\"launch_vc_illegal_detail\",\"launchParams\":{\"car_num\":\""
				+ plate + "\",\"eng_num\":\"" + engine + "\",\"city\":[\"广州\"]}}");
		return Robolectric.buildActivity(ViolateDetailActivity.class, Shadows.shadowOf(app).getNextStartedActivity())
				.setup().get().getWindow().getDecorView();
	}
}
