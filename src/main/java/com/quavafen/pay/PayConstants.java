/*
 * Groups the constants shared by the payment code. It holds the PayType codes that
 * PayStrategyFactory switches on, the on/off flag values, the WeChat account settings and
 * result-broadcast keys, and the message codes that PayManager dispatches. It also holds the
 * UnionPay (CUP) result action, extra key and codes that CupRequestActivity and CupStrategy
 * exchange.
 */
package com.quavafen.pay;

/**
 * @description 支付模块相关常量
 *              消息更新回调原则：
 *              在发起支付之前，组装待充值数据，通过MSG_PAY_START消息将充值数据传出。
 *              [1] 支付成功，通过MSG_PAY_SUCCESS消息将充值数据传出。
 *              [2] 支付失败，通过MSG_PAY_FAILURE消息将充值数据传出。
 *              [3] 支付取消，通过MSG_PAY_CANCEL消息将充值数据传出。
 */
public interface PayConstants {

	/**
	 * 支付类型定义
	 * 1： 支付宝 2：微信 3：银联 5：威富通
	 *
	 */
	public interface PayType  {

		/** 支付宝支付 */
		public static final int PAY_TYPE_ALIPAY = 1;
		/** 微信支付 */
		public static final int PAY_TYPE_WECHAT = 2;
		/** 银联支付 */
		public static final int PAY_TYPE_CUP = 3;
		/** 威富通支付*/
		public static final int PAY_TYPE_WFT = 5;
	}

	/**
	 * 支持开关
	 * 0关、1开
	 *
	 */
	public interface PayFlag {
		public static final int STATE_ON = 1;// 开
		public static final int STATE_OFF = 0;// 关

	}

	/**
	 * 微信支付相关参数：账户配置
	 *
	 */
	public interface WechatPayConfig {
		/** 微信 APP ID */
		public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
		/** 微信支付分区 ID */
		public static final String WECHAT_PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";
		/** 生成签名参数 key */
		public static final String WECHAT_API_KEY = "YOUR_WECHAT_API_KEY";


		public static final String WECHAT_RESULT_ACTION = "action_wechatpay_result";
		/**
		 * Same string value as RESULT_ERROR_CODE_KEY in PayResultCodes.
		 */
		public static final String WECHAT_ERROR_CODE_KEY = "key_pay_result_errorcode";
		public static final int WECHAT_RESULT_SUCCESS = 0;
		public static final int WECHAT_RESULT_FAIL = -1;
		public static final int WECHAT_RESULT_CANCEL = -2;
		public static final int WECHAT_RESULT_UNKNOWN = 0x80000000;

	}

	/**
	 * 支付消息码
	 *
	 */
	public interface PayMessage {
		/** 支付消息_开始充值 */
		public static final int MSG_PAY_START = 70000;
		/** 支付消息_充值成功 */
		public static final int MSG_PAY_SUCCESS = 70001;
		/** 支付消息_充值失败 */
		public static final int MSG_PAY_FAILURE = 70002;
		/** 支付消息_充值取消 */
		public static final int MSG_PAY_CANCEL = 70004;

	}

	/**
	 * 银联支付结果
	 *
	 */
	public static interface PayResultCodes {

		/**
		 * CupRequestActivity broadcasts this action, limited to the app's own package, and
		 * CupStrategy registers a receiver for it.
		 */
		public static final String CUP_RESULT_ACTION = "action_cuppay_result";
		public static final String RESULT_ERROR_CODE_KEY = "key_pay_result_errorcode";

		/**
		 * These codes travel under RESULT_ERROR_CODE_KEY. RESULT_UNKNOWN is what the activity
		 * sends when pay_result matches none of success, fail or cancel, and it is also the
		 * receiver's default when the extra is missing.
		 */
		public static final int RESULT_SUCCESS = 0;
		public static final int RESULT_FAIL = -1;
		public static final int RESULT_CANCEL = -2;
		public static final int RESULT_UNKNOWN = 0x80000000;
	}

}
