/*
 * Names the launch types that a JSON launch request can carry in its "launch" field.
 * LaunchDispatcher switches on these values and runs one handler for each matching type. Matching
 * uses String equality, so exact case matters, as with the capital V in the two web view values.
 */
package com.quavafen.jump;

public interface LaunchConstants {
	String 	LAUNCH_VC_IMAGE_PAGEVIEW = "launch_vc_image_pageview";
	String 	LAUNCH_VC_STORE = "launch_vc_store";
	String 	LAUNCH_VC_DIALOG_WEBVIEW = "launch_vc_dialog_webview";
	String 	LAUNCH_VC_WORTH_TAB_TOPIC = "launch_vc_worth_tab_topic";
	String 	LAUNCH_VC_SUPERNATANT_WEBVIEW = "launch_vc_supernatant_webView";
	/**
	 * The dispatcher's customer-service case matches LAUNCH_VC_UDESK_CUSTOMER_SERVICE instead.
	 */
	@Deprecated
	String 	LAUNCH_VC_CUSTOMER_SERVICE = "launch_vc_customer_service";
	String 	LAUNCH_VC_TOAST = "launch_vc_toast";
	String 	LAUNCH_VC_DIALOG = "launch_vc_dialog";
	String 	LAUNCH_VC_ASSIST = "launch_vc_assist";
	String 	LAUNCH_VC_BIND_PHONE = "launch_vc_bind_phone";
	String 	LAUNCH_VC_REACTNATIVE = "launch_vc_reactnative";
	String 	LAUNCH_VC_WORTH_BUY = "launch_vc_worth_buy";
	String 	LAUNCH_VC_ORDER = "launch_vc_order";//订单
	String 	LAUNCH_VC_HEADLINE = "launch_vc_headline";
	String 	LAUNCH_VC_MINEINFO = "launch_vc_mineinfo";
	String 	LAUNCH_OTHER_BROWSER = "launch_other_browser";
	String	LAUNCH_VC_WEBVIEW = "launch_vc_webView";
	String 	LAUNCH_VC_MESSAGE_CENTER = "launch_vc_message_center";
	String  LAUNCH_MAIN_TAB = "launch_main_tab";//切换主页的底部页签
	String  LAUNCH_VC_MY_COMMENT = "launch_vc_my_comment"; //我的评论
	String  LAUNCH_VC_MY_ORDER = "launch_vc_my_order";//我的订单
	String  LAUNCH_VC_MY_COLLECT = "launch_vc_my_collect"; // 我的收藏
	String  LAUNCH_VC_ORDER_DETAIL = "launch_vc_order_detail"; // 订单详情
	String  LAUNCH_VC_ILLEGAL_HOME = "launch_vc_illegal_home"; // 车辆违章查询主页
	String  LAUNCH_VC_ILLEGAL_EDIT = "launch_vc_illegal_edit"; // 车辆违章管理车辆
	String  LAUNCH_VC_ILLEGAL_DETAIL = "launch_vc_illegal_detail"; // 车辆违章查看详情
	String	LAUNCH_VC_PROXY_DRIVING = "launch_vc_proxy_driving";// 代驾
	String	LAUNCH_VC_PROXY_HELPER = "launch_vc_proxy_helper";// 汽车助手
	String	LAUNCH_VC_PROXY_INSURANCE = "launch_vc_proxy_insurance";// 车险
	String	LAUNCH_VC_MAP_VIEW = "launch_vc_map_view";
	String 	LAUNCH_VC_LIST_VIEW = "launch_vc_list_view";//分类列表页
	/**
	 * The dispatcher opens the group-buy list directly rather than through a jump class, passing
	 * the params' title.
	 */
	String	LAUNCH_VC_GROUPBUY_LIST = "launch_vc_groupbuy_list";//组合购列表页

	String	LAUNCH_VC_DETAIL = "launch_vc_detail";//详情
	/**
	 * LAUNCH_VC_CONTRIBUTE_ALT below has this same value, so a request using either name selects
	 * the dispatcher case that runs CarlifeAddInfoJump.
	 */
	String	LAUNCH_VC_CONTRIBUTE = "launch_vc_contribute";

	// 写评论
	String	LAUNCH_VC_WRITE_REVIEW = "launch_vc_write_review";
	// 客服
	String	LAUNCH_VC_UDESK_CUSTOMER_SERVICE = "launch_vc_udesk_customer_service";
	// 投稿页面，重复的Key
	String	LAUNCH_VC_CONTRIBUTE_ALT = "launch_vc_contribute";

	String	LAUNCH_VC_DISCOVERY_DETAIL = "launch_vc_discovery_detail"; // 发现详情

	//本地跳转优品
	String	LAUNCH_VC_WORTH_OUTLINK_DETAIL = "launch_vc_worth_outlink_detail";// 优品惠站外链接
	String	LAUNCH_VC_WORTH_CATEGORY = "launch_vc_worth_category";// 优品惠分类
	String	LAUNCH_VC_WORTH_REDIRECT   = "launch_vc_worth_redirect";
}
