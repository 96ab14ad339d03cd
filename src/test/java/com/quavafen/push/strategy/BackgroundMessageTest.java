/*
 * Tests pushes whose operate codes act in the background. Operate 11 sets the text badge of a main
 * tab. Operate 2 with type 1 downloads a city list package that replaces the city database.
 * Operate 5 refreshes the signed-in user from the account server. Each payload is delivered
 * through Pushes, and the test then waits on the visible effect. The download test plays the
 * system download service: it fetches the requested file over HTTP into the requested destination,
 * marks the request successful and broadcasts completion with the request's id.
 */
package com.quavafen.push.strategy;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavafen.account.net.AccountManager;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.fragment.MineTab;
import com.quavafen.location.city.CityDao;
import com.quavafen.location.city.CityInfo;
import com.quavafen.push.Pushes;
import com.quavafen.quavafen.MainActivity;
import com.quavafen.quavafen.MainTabManager;
import com.quavafen.quavafen.R;
import com.quavafen.quavafen.theme.ThemeConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.AccountApi;
import backend.PushApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class BackgroundMessageTest {

	@Before
	public void setUp() {
		Stand.server();
		Pushes.reset();
	}

	@Test
	public void aBadgeMessageSetsTheTabBadge() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup tabs = main.findViewById(R.id.main_tab_layout);
		// The tab bar fills asynchronously; the test needs a second child, because it reads tab 1
		// below.
		Stand.until("the tab bar", () -> tabs.getChildCount() > 1);
		List<ServiceItemInfo> cached = new ArrayList<>();
		// The callback must run before loadCachedTabs returns, because cached.get(1) is read right
		// after; onError is left empty, so a failed load shows up as an index error.
		MainTabManager.getInstance().loadCachedTabs(new MainTabManager.MainTabCallback() {
			@Override
			public void onTabsLoaded(ArrayList<ServiceItemInfo> list, ThemeConfig theme) {
				cached.addAll(list);
			}

			@Override
			public void onError(String error) {
			}
		});
		String text = Pushes.id("N");
		// tabid is the second tab's key plus 1000; with key 1 this gives 1001, the tabid that
		// MainActivityTest uses for the 查违章 tab.
		Pushes.deliver("{\"title\":\"badge " + text + "\",\"notifyType\":0,\"responseType\":0,\"responseParams\":{\"operate\":11,"
				+ "\"operateParams\":{\"tabid\":" + (1000 + cached.get(1).getKey()) + ",\"state\":1,\"text\":\"" + text
				+ "\",\"timestamp\":" + System.currentTimeMillis() + "}}}");
		TextView badge = tabs.getChildAt(1).findViewById(R.id.main_tab_badge_text);
		Stand.until("the tab badge", () -> badge.getVisibility() == View.VISIBLE && text.equals(badge.getText().toString()));
	}

	@Test
	public void aCityListPackageFromTheStandInRefillsTheCityDatabase() throws Exception {
		CityDao dao = new CityDao(Pushes.app());
		dao.getAllCities();
		// One old city is seeded, so the test can see the package replace it rather than merely
		// fill an empty table.
		dao.importCities("{\"list\":[{\"name\":\"旧城\",\"pinyin\":\"jiucheng\",\"id\":\"1\"}]}");
		String url = Stand.server().module(PushApi.class).packageUrl("citylist");
		Pushes.deliver("{\"title\":\"" + Pushes.id("cities") + "\",\"notifyType\":0,\"responseType\":0,\"responseParams\":"
				+ "{\"operate\":2,\"operateParams\":{\"type\":1,\"url\":\"" + url + "\"}}}");
		DownloadManager system = (DownloadManager) Pushes.app().getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager downloads = Shadows.shadowOf(system);
		Stand.until("the download request", () -> downloads.getRequestCount() > 0);
		// The id is the request's index in the shadow's list: after one request the count is 1 and
		// the id is 0.
		long id = downloads.getRequestCount() - 1;
		download(downloads, id);
		List<String> names = Arrays.asList("北京", "上海", "广州", "深圳", "杭州", "成都");
		// Both the names and their order must match what the package holds.
		Stand.until("the new city list", () -> names(dao).equals(names));
	}

	@Test
	public void aUserInfoMessageRefreshesTheSignedInUserFromTheStandIn() {
		String phone = MineTab.newPhone();
		MineTab.signIn(phone, "Before");
		AccountApi accounts = Stand.server().module(AccountApi.class);
		String name = Pushes.id("After");
		// The new pet name is set on the server before the push, so only a refresh from the server
		// can make the app see it.
		accounts.updateUser(accounts.userIdByPhone(phone), Collections.singletonMap("petname", name));
		// operate 5 with no operateParams.
		Pushes.deliver("{\"title\":\"" + Pushes.id("user") + "\",\"notifyType\":0,\"responseType\":0,\"responseParams\":{\"operate\":5}}");
		Pushes.until("the refreshed user", () -> name.equals(AccountManager.getInstance().getUserInfo().getPetName()));
	}

	/** What the system's download service does: fetches the file, then broadcasts its completion. */
	private static void download(ShadowDownloadManager downloads, long id) throws Exception {
		ShadowDownloadManager.ShadowRequest request = Shadows.shadowOf(downloads.getRequest(id));
		// The file goes exactly where the app asked, so the app's completion handler finds it
		// there.
		File target = new File(request.getDestination().getPath());
		target.getParentFile().mkdirs();
		// Opens a real HTTP connection to the package URL the app requested.
		try (InputStream in = new URL(request.getUri().toString()).openStream()) {
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The status is set before the broadcast, so a query made by the app's completion receiver
		// sees a successful download.
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		Pushes.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
	}

	private static List<String> names(CityDao dao) {
		List<String> out = new ArrayList<>();
		for (CityInfo city : dao.getAllCities()) {
			// The name is read from the public field of each CityInfo, in the order getAllCities
			// returns.
			out.add(city.name);
		}
		return out;
	}
}
