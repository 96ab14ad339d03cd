/*
 * Maps recommendation type numbers to badge drawables, and treats types 1 and 6 as special.
 * containsSpecialType applies that check to a list.
 */
package com.quavafen.carlife.type;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.quavafen.quavafen.R;

import java.util.Iterator;
import java.util.List;

public class RecommendIcons {
	public static final int RECOMMEND_1 = 1;
	public static final int RECOMMEND_2 = 2;
	public static final int RECOMMEND_3 = 3;
	public static final int RECOMMEND_4 = 4;
	public static final int RECOMMEND_5 = 5;
	public static final int RECOMMEND_6 = 6;

	/**
	 * Each call loads the drawable again through Resources.getDrawable; any type outside 1–6
	 * returns null, so callers must handle a missing icon.
	 */
	public static Drawable getIcon(Context context, int type) {
		Drawable drawable = null;
		switch (type) {
		case RECOMMEND_1:
			drawable = context.getResources().getDrawable(
					R.drawable.service_recommend_type_hui);
			break;
		case RECOMMEND_2:
			drawable = context.getResources().getDrawable(
					R.drawable.service_recommend_type_member);
			break;
		case RECOMMEND_3:
			drawable = context.getResources().getDrawable(
					R.drawable.service_recommend_type_monthly);
			break;
		case RECOMMEND_4:
			drawable = context.getResources().getDrawable(
					R.drawable.service_recommend_type_groupon);
			break;
		case RECOMMEND_5:
			drawable = context.getResources().getDrawable(
					R.drawable.service_recommend_type_cert);
			break;
		case RECOMMEND_6:
			drawable = context.getResources().getDrawable(
					R.drawable.service_recommend_type_bank);
			break;
		}
		return drawable;
	}
	
	/**
	 * Only types 1 and 6 count as special.
	 */
	public static boolean isSpecialType(int type){
		if(type == RECOMMEND_1 || type == RECOMMEND_6 ){
			return true;
		}
		return false;
	}
	
	/**
	 * A null or empty list gives false. The scan stops at the first special value, so [2, 6, 3]
	 * returns true at 6. A null element throws NullPointerException at intValue.
	 */
	public static boolean containsSpecialType(List<Integer> list) {
		if (list != null && list.size() > 0) {
			Iterator<Integer> iterator = list.iterator();
			while (iterator.hasNext()) {
				if (isSpecialType(iterator.next().intValue())) {
					return true;
				}
			}
		}
		return false;
	}
}
