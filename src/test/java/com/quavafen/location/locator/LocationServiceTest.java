/*
 * Checks how LocationService chooses the home screen's city from a stubbed position. The position
 * is set through the stub.location.* system properties before the service locates. The service is
 * a singleton that keeps its state between calls, so every test releases it before and after. The
 * properties are cleared afterwards, so later tests get the default position again.
 */
package com.quavafen.location.locator;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.quavafen.fragment.CarlifeFragmentTest;
import com.quavafen.quavafen.MainActivity;
import com.quavafen.quavafen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

	@Before
	public void freshStart() {
		// The singleton is released so that a city set by an earlier test cannot leak into this
		// one.
		LocationService.releaseInstance();
	}

	@After
	public void backToTheDefaultPosition() {
		System.clearProperty("stub.location.city");
		System.clearProperty("stub.location.lat");
		System.clearProperty("stub.location.lng");
		LocationService.releaseInstance();
	}

	@Test
	public void theLocatedCityBecomesTheHomesCity() {
		// The stub reports "杭州市", but the service and the home label must show "杭州" with code
		// 330100. The name must lose that trailing character.
		moveTo("杭州市", "30.274085", "120.155070");
		MainActivity activity = CarlifeFragmentTest.startHome();
		LocationService service = LocationService.getInstance(activity);
		assertEquals("杭州", service.getGpsCity().name);
		assertEquals("330100", service.getCurrentCity().cityCode);
		assertEquals("杭州", ((TextView) activity.findViewById(R.id.location_text)).getText().toString());
		// The latitude must match the stubbed value to within 1e-6.
		assertEquals(30.274085, service.getLatLng().latitude, 1e-6);
	}

	@Test
	public void aChosenCityStaysWhenTheLocationFindsAnother() {
		MainActivity activity = CarlifeFragmentTest.startHome();
		LocationService service = LocationService.getInstance(activity);
		// A city is chosen by hand before the position moves. A new fix must then update only the
		// GPS city, not the current one.
		service.setCurrentCity(service.findCity("北京"));
		moveTo("杭州市", "30.274085", "120.155070");
		AtomicReference<LocationInfo> located = new AtomicReference<>();
		// A fresh fix is requested with a callback, and the test waits until it has delivered a
		// result.
		service.addCallbackAndStart(located::set);
		Stand.until("the new position", () -> located.get() != null);
		assertEquals("杭州", service.getGpsCity().name);
		assertEquals("北京", service.getCurrentCity().name);
		// Pending UI work is run before the label is read, so a late update that replaced the
		// chosen city would show.
		Stand.settle();
		assertEquals("北京", ((TextView) activity.findViewById(R.id.location_text)).getText().toString());
	}

	private static void moveTo(String city, String lat, String lng) {
		System.setProperty("stub.location.city", city);
		System.setProperty("stub.location.lat", lat);
		System.setProperty("stub.location.lng", lng);
	}
}
