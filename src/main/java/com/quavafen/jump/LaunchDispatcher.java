/*
 * Routes a launch request, given as JSON text or as a ready Intent, to the screen or action it
 * names. The public launch methods first start the main activity when the app is not in the
 * foreground, then dispatch. dispatchJson reads the "launch" type and its "launchParams" object,
 * dispatches any nested back launch first, passes the params to one handler chosen by type, and
 * finally requests the callback and statistics URLs. A new handler instance is made for each call,
 * and the dispatcher itself holds no state.
 */
package com.quavafen.jump;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.udesk.UdeskSDKManager;

import com.quavafen.carlife.list.CarlifeGrouponListActivity;
import com.quavafen.carlife.net.ServiceRequestHelper;
import com.quavafen.jump.action.AssistJump;
import com.quavafen.jump.action.BindPhoneJump;
import com.quavafen.jump.action.CarlifeAddInfoJump;
import com.quavafen.jump.action.CarlifeDetailJump;
import com.quavafen.jump.action.CarlifeListJump;
import com.quavafen.jump.action.CommentJump;
import com.quavafen.jump.action.ContentWebViewJump;
import com.quavafen.jump.action.DialogJump;
import com.quavafen.jump.action.DialogWebViewJump;
import com.quavafen.jump.action.FullScreenGalleryJump;
import com.quavafen.jump.action.HeadlineJump;
import com.quavafen.jump.action.MainTabJump;
import com.quavafen.jump.action.MapViewLauncher;
import com.quavafen.jump.action.MessageCenterLauncher;
import com.quavafen.jump.action.MineInfoLauncher;
import com.quavafen.jump.action.MyCollectLauncher;
import com.quavafen.jump.action.MyCommentLauncher;
import com.quavafen.jump.action.MyOrderLauncher;
import com.quavafen.jump.action.OrderDetailLauncher;
import com.quavafen.jump.action.OrderLauncher;
import com.quavafen.jump.action.OtherBrowserLauncher;
import com.quavafen.jump.action.ProxyDrivingLauncher;
import com.quavafen.jump.action.ProxyHelperLauncher;
import com.quavafen.jump.action.ProxyInsuranceLauncher;
import com.quavafen.jump.action.ReactNativeJump;
import com.quavafen.jump.action.ShopMallJump;
import com.quavafen.jump.action.ToastJump;
import com.quavafen.jump.action.ViolateDetailJump;
import com.quavafen.jump.action.ViolateMainJump;
import com.quavafen.jump.action.ViolateManageCarJump;
import com.quavafen.jump.action.WorthBuyJump;
import com.quavafen.jump.action.WorthCategoryJump;
import com.quavafen.jump.action.WorthProductJump;
import com.quavafen.jump.action.WorthRedirectJump;
import com.quavafen.jump.action.WorthTopicJump;
import com.quavafen.quavafen.MainActivity;
import com.quavafen.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchDispatcher {

	/**
	 * ensureAppRunning is called only here and in launchIntent, not for the nested dispatch of a
	 * back launch.
	 */
	public static void launchFromJson(Context context, String json) {
		ensureAppRunning(context);
		dispatchJson(context, json);
	}

	public static void launchIntent(Context context, Intent intent) {
		ensureAppRunning(context);
		startIntent(context, intent);
	}

	private static void ensureAppRunning(Context context) {
		// When the app is in the background, MainActivity is started first so the target opens
		// inside a running app; NEW_TASK is required because the context need not be an activity.
		// The dispatch that follows does not wait for it.
		if (!AppUtils.isAppInForeground(context, context.getPackageName())) {
			Intent startIntent = new Intent();
			startIntent.setClass(context, MainActivity.class);
			startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppUtils.startActivitySafely(context, startIntent);
		}
	}

	public static void dispatchJson(Context context, String launchContent) {
		if (!TextUtils.isEmpty(launchContent)) {
			try {
				JSONObject mainJson = new JSONObject(launchContent);
				// optString returns "" for a missing "launch" key, which skips the switch, yet the
				// callback and stat URLs below are still requested. A missing "launchParams"
				// leaves null, which is passed to the handler as is.
				String launchType = mainJson.optString("launch");
				JSONObject launchParams = mainJson.optJSONObject("launchParams");
				String statReportUrl = null;
				String callbackUrl = mainJson.optString("callback_url");

				if (launchParams != null) {
					// "staturl" also defaults to "", hence the emptiness check before that request
					// below.
					statReportUrl = launchParams.optString("staturl");

					// The null fallback tells a missing key from a present one. The value is
					// itself JSON text, dispatched by a recursive call before the main type, so
					// its screen is started first. Malformed nested text is caught inside that
					// call and does not stop the outer launch. Example: launch "launch_vc_toast"
					// with backLaunchParams "{\"launch\":\"launch_main_tab\"}" runs the main-tab
					// jump, then the toast.
					String backLaunchParams = launchParams.optString("backLaunchParams", null);
					if (backLaunchParams != null) {
						dispatchJson(context, backLaunchParams);
					}
				}

				if (!TextUtils.isEmpty(launchType)) {
					// An unknown type falls to default and launches nothing, but the URLs below
					// are still requested.
					switch (launchType) {
					case LaunchConstants.LAUNCH_VC_IMAGE_PAGEVIEW:
						new FullScreenGalleryJump().jump(context, launchParams);
						break;

					case LaunchConstants.LAUNCH_VC_WEBVIEW:
						new ContentWebViewJump().jump(context, launchParams);
						break;

					case LaunchConstants.LAUNCH_VC_STORE:
						new ShopMallJump().jump(context, launchParams);
						break;

					case LaunchConstants.LAUNCH_VC_DIALOG_WEBVIEW:
						new DialogWebViewJump().jump(context, launchParams);
						break;

					case LaunchConstants.LAUNCH_VC_WORTH_TAB_TOPIC:
						new WorthTopicJump().jump(context, launchParams);
						break;
					case LaunchConstants.LAUNCH_VC_MESSAGE_CENTER:
						new MessageCenterLauncher().jump(context, launchParams);
						break;

					case LaunchConstants.LAUNCH_VC_TOAST:
						new ToastJump().jump(context, launchParams);
						break;

					case LaunchConstants.LAUNCH_VC_ASSIST:
						new AssistJump().jump(context, launchParams);
						break;

					case LaunchConstants.LAUNCH_VC_BIND_PHONE:
						new BindPhoneJump().jump(context, launchParams);
						break;

					case LaunchConstants.LAUNCH_VC_REACTNATIVE:
						new ReactNativeJump().jump(context, launchParams);
						break;

					case LaunchConstants.LAUNCH_VC_WORTH_BUY:
						new WorthBuyJump().jump(context, launchParams);
						break;

					case LaunchConstants.LAUNCH_VC_ORDER:
						new OrderLauncher().jump(context, launchParams);
						break;

					case LaunchConstants.LAUNCH_MAIN_TAB:
						new MainTabJump().jump(context, launchParams);
						break;

					case LaunchConstants.LAUNCH_VC_HEADLINE:
						new HeadlineJump().jump(context, launchParams);
						break;

					case LaunchConstants.LAUNCH_VC_MINEINFO:
						new MineInfoLauncher().jump(context, launchParams);
						break;

					case LaunchConstants.LAUNCH_OTHER_BROWSER:
						new OtherBrowserLauncher().jump(context, launchParams);
						break;

					case LaunchConstants.LAUNCH_VC_MY_COMMENT:
						new MyCommentLauncher().jump(context, launchParams);
						break;

					case LaunchConstants.LAUNCH_VC_MY_ORDER:
						new MyOrderLauncher().jump(context, launchParams);
						break;

					case LaunchConstants.LAUNCH_VC_MY_COLLECT:
						new MyCollectLauncher().jump(context, launchParams);
						break;

					case LaunchConstants.LAUNCH_VC_ORDER_DETAIL:
						new OrderDetailLauncher().jump(context, launchParams);
						break;

					case LaunchConstants.LAUNCH_VC_ILLEGAL_HOME:
						// 进入违章查询页面
						new ViolateMainJump().jump(context, launchParams);
						break;
					case LaunchConstants.LAUNCH_VC_ILLEGAL_EDIT:
						new ViolateManageCarJump().jump(context, launchParams);
						break;
					case LaunchConstants.LAUNCH_VC_ILLEGAL_DETAIL:
						new ViolateDetailJump().jump(context, launchParams);
						break;
					case LaunchConstants.LAUNCH_VC_PROXY_DRIVING:
					  // 进入代驾首页
					  new ProxyDrivingLauncher().jump(context, launchParams);
					  break;
					case LaunchConstants.LAUNCH_VC_PROXY_HELPER:
					  // 进入助手页
					  new ProxyHelperLauncher().jump(context, launchParams);
					  break;
					case LaunchConstants.LAUNCH_VC_PROXY_INSURANCE:
					  // 进入车险页
					  new ProxyInsuranceLauncher().jump(context, launchParams);
					  break;

					case LaunchConstants.LAUNCH_VC_MAP_VIEW:
						new MapViewLauncher().jump(context, launchParams);
						break;
					case LaunchConstants.LAUNCH_VC_LIST_VIEW:
						new CarlifeListJump().jump(context, launchParams);
						break;
					case LaunchConstants.LAUNCH_VC_GROUPBUY_LIST:
						// Needs launchParams for the title, and optString gives "" when "title" is
						// missing; NEW_TASK lets a non-activity context start the list.
						if (launchParams != null) {
							Intent groupon = new Intent(context, CarlifeGrouponListActivity.class);
							groupon.putExtra("service_name", launchParams.optString("title"));
							groupon.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(groupon);
						}
						break;
					case LaunchConstants.LAUNCH_VC_CONTRIBUTE:
						new CarlifeAddInfoJump().jump(context, launchParams);
						break;

					case LaunchConstants.LAUNCH_VC_DETAIL:
						new CarlifeDetailJump().jump(context, launchParams);
						break;
					case LaunchConstants.LAUNCH_VC_WRITE_REVIEW:
						new CommentJump().jump(context, launchParams);
						break;

					case LaunchConstants.LAUNCH_VC_UDESK_CUSTOMER_SERVICE:
						// Calls entryChat on the SDK manager singleton and ignores launchParams.
						UdeskSDKManager.getInstance().entryChat(context);
						break;

					case LaunchConstants.LAUNCH_VC_WORTH_OUTLINK_DETAIL:
						new WorthProductJump().jump(context, launchParams);
						break;

					case LaunchConstants.LAUNCH_VC_WORTH_CATEGORY:
						new WorthCategoryJump().jump(context, launchParams);
						break;
					case LaunchConstants.LAUNCH_VC_WORTH_REDIRECT:
						new WorthRedirectJump().jump(context, launchParams);
						break;
					case LaunchConstants.LAUNCH_VC_DIALOG:
						new DialogJump().jump(context, launchParams);
						break;

					default:
						break;
					}
				}

				// Both requests are made after the launch whatever type matched, each skipped when
				// empty.
				if (!TextUtils.isEmpty(callbackUrl)) {
					ServiceRequestHelper.getInstance().requestUrl(callbackUrl);
				}
				if (statReportUrl != null && !TextUtils.isEmpty(statReportUrl)) {
					ServiceRequestHelper.getInstance().requestUrl(statReportUrl);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static void startIntent(
		Context context,
		Intent intent) {
		// A null intent is ignored; any other goes to AppUtils.startActivitySafely.
		if (intent != null) {
			AppUtils.startActivitySafely(context, intent);
		}
	}
}
