/*
 * Maps numeric carlife service types to display labels from string resources. A full label comes
 * from getTypeName and a coarser one from getShortTypeName. Any type without its own case falls
 * back to the merchant label.
 */
package com.quavafen.carlife.type;

import android.content.Context;

import com.quavafen.quavafen.R;

public class CarlifeTypeNames {
	public static final int CARLIFE_TYPE_1 = 1;
	public static final int CARLIFE_TYPE_2 = 2; // 洗车服务
	public static final int CARLIFE_TYPE_4 = 4;
	public static final int CARLIFE_TYPE_5 = 5; // 4S店
	public static final int CARLIFE_TYPE_6 = 6;
	public static final int CARLIFE_TYPE_8 = 8;
	public static final int CARLIFE_TYPE_9 = 9;
	public static final int CARLIFE_TYPE_10 = 10;
	public static final int CARLIFE_TYPE_11 = 11; // 道路救援
	public static final int CARLIFE_TYPE_12 = 12;
	/**
	 * Still mapped to the groupon label by both lookups.
	 */
	@Deprecated
	public static final int CARLIFE_TYPE_13 = 13;
	public static final int CARLIFE_TYPE_14 = 14;
	public static final int CARLIFE_TYPE_15 = 15;
	public static final int CARLIFE_TYPE_16 = 16;
	public static final int CARLIFE_TYPE_17 = 17;
	public static final int CARLIFE_TYPE_18 = 18;
	public static final int CARLIFE_TYPE_21 = 21; // 实时路况
	public static final int CARLIFE_TYPE_23 = 23;
	public static final int CARLIFE_TYPE_27 = 27;
	public static final int CARLIFE_TYPE_28 = 28;
	public static final int CARLIFE_TYPE_100 = 100;

	/**
	 * Coarser than getTypeName: types 4, 6, 8 and 9 all share one station label, and type 2 gets
	 * the merchant default. Example: type 5 gives the merchant label here but the 4S-shop label in
	 * getTypeName.
	 */
	public static String getShortTypeName(Context context, int type) {
		int id = R.string.carlife_type_merchant; // default
		switch (type) {
		case CARLIFE_TYPE_1:
			id = R.string.carlife_type_parking;
			break;
		case CARLIFE_TYPE_4:
		case CARLIFE_TYPE_6:
		case CARLIFE_TYPE_8:
		case CARLIFE_TYPE_9:
			id = R.string.carlife_server_station;
			break;
		case CARLIFE_TYPE_21:
			id = R.string.carlife_type_traffic;
			break;
		case CARLIFE_TYPE_13:
			id = R.string.carlife_type_groupon;
			break;

		default:
			break;
		}

		// The resource id is always set, so a label is returned for any int.
		return context.getString(id);
	}

	/**
	 * Types without a case, e.g. 10, 17 or 100, resolve to the merchant label.
	 */
	public static String getTypeName(Context context, int type) {
		int id = R.string.carlife_type_merchant; // default
		switch (type) {
		case CARLIFE_TYPE_1:
			id = R.string.carlife_type_parking;
			break;
		case CARLIFE_TYPE_2:
			id = R.string.carlife_type_carwashing;
			break;
		case CARLIFE_TYPE_4:
			id = R.string.carlife_type_gapstation;
			break;
		case CARLIFE_TYPE_5:
			id = R.string.carlife_type_4sshop;
			break;
		case CARLIFE_TYPE_6:
			id = R.string.carlife_type_claimsstation;
			break;
		case CARLIFE_TYPE_8:
			id = R.string.carlife_type_vehicleoffice;
			break;
		case CARLIFE_TYPE_9:
			id = R.string.carlife_type_police;
			break;
		case CARLIFE_TYPE_11:
			id = R.string.carlife_type_road_assistance;
			break;
		case CARLIFE_TYPE_12:
			id = R.string.carlife_type_actdrive;
			break;
		case CARLIFE_TYPE_13:
			id = R.string.carlife_type_groupon;
			break;
		case CARLIFE_TYPE_14:
			id = R.string.carlife_type_help_illegal;
			break;
		case CARLIFE_TYPE_18:
			id = R.string.carlife_type_call_insurance;
			break;
		case CARLIFE_TYPE_21:
			id = R.string.carlife_type_traffic;
			break;

		default:
			break;
		}

		return context.getString(id);
	}
}
