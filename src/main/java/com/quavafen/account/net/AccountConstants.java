/*
 * Collects constants for the account network layer. AccountNetController passes the action codes
 * to getUrl to choose a request. The interface also holds groups of numbered values, error codes,
 * keys for stored values and protocol page links. Interface fields are implicitly public static
 * final, so the repeated modifiers change nothing, and any implementing class can use the names
 * unqualified.
 */
package com.quavafen.account.net;

public interface AccountConstants {
	//请求动作
	public static final int ACTION_CODE_1 = 1;
	/**
	 * ACTION_USER_DATA serves both updateUserInfo and fetchUserData, which differ only in the
	 * parameters they send.
	 */
	public static final int ACTION_LOGIN = 2;
	public static final int ACTION_VERIFY_PHONE_CODE = 3;
	public static final int ACTION_CODE_4 = 4;
	public static final int ACTION_USER_DATA = 5;
	public static final int ACTION_CODE_7 = 7;
	public static final int ACTION_UPDATE_CAR_INFO = 8;
	public static final int ACTION_CODE_10 = 10;
	public static final int ACTION_REQUEST_SMS_CODE = 12;
	public static final int ACTION_FETCH_USER_INFO = 13;
	
	/**
	 * Each SETn group reuses numbers found in other groups, such as 1 in SET2, SET4 and SET5, so a
	 * value only has meaning together with its group's name.
	 */
	public static final int SET2_VALUE_1 = 1;
	public static final int SET2_VALUE_2 = 2;
	public static final int SET2_VALUE_3 = 3;
	public static final int SET2_VALUE_4 = 4;
	public static final int SET2_VALUE_5 = 5;
	
	public static final int SET3_VALUE_0 = 0;
	public static final int SET3_VALUE_1 = 1;
	
	public static final int SET4_VALUE_1 = 1;
	public static final int SET4_VALUE_2 = 2;
	
	public static final int SET5_VALUE_1 = 1;
	public static final int SET5_VALUE_2 = 2;
	public static final int SET5_VALUE_3 = 3;
	public static final int SET5_VALUE_4 = 4;
	public static final int SET5_VALUE_5 = 5;
	
	public static final int SET6_VALUE_1 = 1;
	public static final int SET6_VALUE_2 = 2;
	
	public static final int SET7_VALUE_3 = 3;
	public static final int SET7_VALUE_4 = 4;
	
	public static final int SET8_VALUE_1 = 1;
	public static final int SET8_VALUE_2 = 2;
	public static final int SET8_VALUE_3 = 3;
	public static final int SET8_VALUE_4 = 4;
	
	public static final int SET9_VALUE_0 = 0;
	public static final int SET9_VALUE_1 = 1;
	
	/**
	 * A group of one, and the only value outside 0 to 11 among the SET groups.
	 */
	public static final int SET10_VALUE_50 = 50;
	
	public static final int SET11_VALUE_1 = 1;
	public static final int SET11_VALUE_2 = 2;
	public static final int SET11_VALUE_3 = 3;
	public static final int SET11_VALUE_4 = 4;
	public static final int SET11_VALUE_5 = 5;
	public static final int SET11_VALUE_6 = 6;
	public static final int SET11_VALUE_7 = 7;
	public static final int SET11_VALUE_8 = 8;
	public static final int SET11_VALUE_9 = 9;
	public static final int SET11_VALUE_10 = 10;
	public static final int SET11_VALUE_11 = 11;
	
	//error codes
	public static interface ErrorCodes {
		/**
		 * The codes run consecutively from 11000 to 11030 with no gaps; the blank lines only split
		 * that range into subgroups.
		 */
		public static final int errorCode11000 = 11000;
		public static final int errorCode11001 = 11001;
		
		public static final int errorCode11002 = 11002;
		public static final int errorCode11003 = 11003;
		public static final int errorCode11004 = 11004;
		
		public static final int errorCode11005 = 11005;
		public static final int errorCode11006 = 11006;
		public static final int errorCode11007 = 11007;
		public static final int errorCode11008 = 11008;
		public static final int errorCode11009 = 11009;
		public static final int errorCode11010 = 11010;
		
		public static final int errorCode11011 = 11011;
		public static final int errorCode11012 = 11012;
		public static final int errorCode11013 = 11013;
		public static final int errorCode11014 = 11014;
		
		public static final int errorCode11015 = 11015;
		public static final int errorCode11016 = 11016;
		public static final int errorCode11017 = 11017;
		public static final int errorCode11018 = 11018;
		public static final int errorCode11019 = 11019;
		
		public static final int errorCode11020 = 11020;
		public static final int errorCode11021 = 11021;
		public static final int errorCode11022 = 11022;
		public static final int errorCode11023 = 11023;
		public static final int errorCode11024 = 11024;
		
		public static final int errorCode11025 = 11025;
		public static final int errorCode11026 = 11026;
		public static final int errorCode11027 = 11027;
		
		public static final int errorCode11028 = 11028;
		public static final int errorCode11029 = 11029;
		public static final int errorCode11030 = 11030;
	}
	
	/**
	 * Keys under which string values are stored; renaming one leaves values saved under the old
	 * key unreachable.
	 */
	public static interface StorageKeys{
		public static final String originalPhoneNumKey = "key_original_phone_num";
		public static final String currentIconPathKey = "key_current_icon_path";
	}
	
	public static interface ProtocolUrls {
		//用户协议链接
		public static final String protocolUrl = "http://app.example/s/protocol.html";
		//用户隐私条约
		public static final String privacyUrl = "http://app.example/s/private.html";
	}
}
