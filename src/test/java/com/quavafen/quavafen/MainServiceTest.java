/*
 * Robolectric tests of the push setup: push SDK callbacks get ids through their test hooks, and
 * the results are read back from the PushApi module of Stand.server(), from the intents of started
 * services and from the alias and tag sets the SDKs keep. setUp calls Stand.server() and then
 * Pushes.reset() before every test, so each test begins from the state those two calls leave.
 */
package com.quavafen.quavafen;

import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.igexin.sdk.PushManager;
import com.quavafen.push.PushSupportService;
import com.quavafen.push.RemoteService;
import com.quavafen.push.Pushes;
import com.quavafen.utils.AppUtils;
import com.quavafen.utils.ChannelUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.PushApi;
import testsupport.Stand;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

	@Before
	public void setUp() {
		Stand.server();
		Pushes.reset();
	}

	@Test
	public void eachPlatformsClientIdIsBoundAtTheStandInUnderItsOwnPlatform() {
		// Both ids are delivered before either check. Each condition pairs one id with the type
		// its platform is bound under: the MiPush registration id with type 2 and the Getui client
		// id with type 1.
		String clientId = Pushes.id("cid");
		String regId = Pushes.id("regid");
		PushManager.deliverClientIdForTest(Pushes.app(), clientId);
		MiPushClient.deliverRegIdForTest(Pushes.app(), regId);
		PushApi push = Stand.server().module(PushApi.class);
		Pushes.until("the MiPush binding", () -> push.bindings().stream().anyMatch(b -> regId.equals(b.pushId) && b.type == 2));
		Pushes.until("the Getui binding", () -> push.bindings().stream().anyMatch(b -> clientId.equals(b.pushId) && b.type == 1));
	}

	@Test
	public void whenThePushProcessDiesItsServicesAreStartedAgain() {
		Intent start = new Intent(Pushes.app(), MainService.class).addCategory(AppConstants.CategoryNames.CATEGORY_MAIN);
		Robolectric.buildService(MainService.class, start).create().startCommand(0, 1);
		// This first read's result is dropped. The assertion uses only the list read after the
		// disconnect.
		Pushes.startedServices();
		List<ServiceConnection> bound = Shadows.shadowOf(Pushes.app()).getBoundServiceConnections();
		// The newest bound connection is taken as the one MainService made in create and
		// startCommand. It gets the callback Android sends when the bound RemoteService process
		// dies.
		bound.get(bound.size() - 1).onServiceDisconnected(new ComponentName(Pushes.app(), RemoteService.class));
		List<String> started = new ArrayList<>();
		for (Intent intent : Pushes.startedServices()) {
			started.add(intent.getComponent().getClassName());
		}
		assertTrue(started.containsAll(Arrays.asList(RemoteService.class.getName(), PushSupportService.class.getName())));
	}

	@Test
	public void aMiPushIdSetsTheAppsAliasesAndAMeizuIdSubscribesItsTags() {
		String pushId = Pushes.id("mzid");
		MiPushClient.deliverRegIdForTest(Pushes.app(), Pushes.id("regid"));
		com.meizu.cloud.pushsdk.PushManager.deliverPushIdForTest(Pushes.app(), pushId);
		// runServices is called after both ids are delivered and before the SDK state is read.
		Pushes.runServices();
		// The expected aliases are the channel, the version code as text and "rn". The Meizu tags
		// are only the channel and "rn", without the version.
		String channel = String.valueOf(ChannelUtils.channel);
		String version = String.valueOf(AppUtils.getVersionCode(Pushes.app(), Pushes.app().getPackageName()));
		assertTrue(MiPushClient.getAllAlias(Pushes.app()).containsAll(Arrays.asList(channel, version, "rn")));
		assertTrue(com.meizu.cloud.pushsdk.PushManager.subscribedTagsForTest(pushId).containsAll(Arrays.asList(channel, "rn")));
	}
}
