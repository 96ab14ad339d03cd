/*
 * Shared constants for the order module, grouped as nested interfaces whose fields are implicitly
 * public static final: tab numbers, page paths, status numbers, keys, Handler message codes and a
 * result code. OrderController uses the keys in two places: orderInfosKey and supportPayTypeKey
 * name entries of the map it puts in Message.obj, and cacheDataKey names the cache entry. It also
 * uses the message codes as Message.what values.
 */
package com.quavafen.mine.order;

public class OrderConstants {
	
	public interface TabType {
		int typeOne = 1;
		int typeTwo = 2;
		int typeThree = 3;
	}
	public interface PayUrls {
		String payOrderPageUrl = "pay_service/pages/pay/order_pay.jsp";
		String gasMyPageUrl = "gas_service/pages/gas_new/mygas_page.jsp";
	}
	public interface OrderStatus {
		
		/**
		 * The adapter compares getStatus() with the literals 1, 3, 4 and 6 rather than with these
		 * names. Renumbering here will not change what the list shows.
		 */
		int statusOne = 1;
		int statusTwo = 2;
		int statusThree = 3;
		int statusFour = 4;
		int statusFive = 5;
		int statusSix = 6;
		int statusSeven = 7;
		int statusEight = 8;
		int statusNine = 9;
	}

	public interface Flags {
		
		int defaultValue = 1;
	}

	public interface OrderExtraKeys {
		
	    /**
	     * CacheStore key for the raw JSON of order page 0. OrderController saves and reads it
	     * together with the user token, so each account gets its own copy.
	     */
	    String cacheDataKey = "key_order_cache_data";
		String orderInfoKey = "key_order_info";
		String orderInfosKey = "key_order_infos";
		String orderIdKey = "key_order_id";
		String serviceTypeKey = "key_order_servicetype";
		String commentInfosKey = "key_order_comment_infos";
		String reasonInfosKey = "key_order_reason_infos";
		String currentTabKey = "key_current_tab";
		String supportPayTypeKey = "key_support_pay_type";
		String proIdsKey = "key_proids_data";
		String createTimeKey = "key_order_create_time";
		String stateKey = "key_order_state";
		String stateTipsKey = "key_order_state_tips";

		String canExpressKey = "key_can_express";
		String expressCanChooseKey = "key_express_can_choose";
		String expressChooseTipsKey = "key_express_choose_tips";
		
		String regionInfoKey = "key_order_region_info";
		String totalMoneyKey = "key_order_total_money";
		String couponKey = "key_order_coupon";
	}
	public interface OrderMessageCodes {
	    
		/**
		 * Codes are grouped by thousand: 41xxx page loading, 42xxx submit, 43xxx actions, 44xxx
		 * refunds and 45xxx cancels. They must stay distinct. OrderController sends them all to
		 * one Handler, and OrderMessageCenter registers handlers per code.
		 */
		int loadSuccess = 41000;
		int loadFailed = 41001;
		int cacheLoadSuccess = 41002;
		int cacheLoadFailed = 41003;
		
		int submitStart = 42000;
		int submitSuccess = 42001;
		int submitFailed = 42002;
		
        int actionCodeOne = 43000;
        int actionCodeTwo = 43001;
        int actionCodeThree = 43002;
        int actionCodeFour = 43003;
        int actionCodeFive = 43004;
        int actionCodeSix = 43005;
        int actionCodeSeven = 43006;
        int actionCodeEight = 43007;
        
		int refundCodeOne = 44000;
		int refundCodeTwo = 44001;
		int refundCodeThree = 44002;
		int refundCodeFour = 44003;
		int refundCodeFive = 44004;
		int refundCodeSix = 44005;
		
        int cancelCodeOne = 45000;
        int cancelCodeTwo = 45001;
        int cancelCodeThree = 45002;
        
		String refundCancelAction = "order_refund_cancel";

	    
	}
	public interface ResultCode {
		
		int errorCode = -103;
		
	}
}
