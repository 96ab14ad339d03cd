/*
 * Checks parking price input before submission. checkWeekCoverage requires the weekly rules to
 * cover the seven days end to end, and checkTimeCoverage requires the time slots to chain end to
 * start with every time point priced. Each check shows a tip through ToastHelper and returns false
 * at the first problem it finds, and returns true otherwise. The private WeekRange and TimeRange
 * types recast the bean fields into forms these checks can sort and compare.
 */
package com.quavafen.carlife.edit.submit;

import android.content.Context;

import com.quavafen.carlife.edit.bean.ParkingPriceBean;
import com.quavafen.carlife.edit.bean.ParkingPriceDetailBean;
import com.quavafen.carlife.util.ToastHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ParkingPriceValidator {

	/**
	 * Turns each rule's week span into a WeekRange, sorts by start day and walks the ranges as a
	 * ring, where the first range's predecessor is the last one. Two checks must pass: each range
	 * begins the day after its predecessor ends, allowing for the wrap, and the summed spans equal
	 * 6 - (n - 1). Example: rules 1-5 and 6-0 become 0-4 and 5-6; the spans sum to 4 + 1 = 5 = 6 -
	 * 1, 5 follows 4, and 0 shifted to 7 follows 6.
	 */
	public static boolean checkWeekCoverage(Context context, ArrayList<ParkingPriceBean> parkingWeeklyPriceSet) {
		ArrayList<WeekRange> weekRangeList = new ArrayList<WeekRange>();
		for (int i = 0; i < parkingWeeklyPriceSet.size(); i++) {
			ParkingPriceBean bean = parkingWeeklyPriceSet.get(i);
			weekRangeList.add(new WeekRange(bean.beginWeek, bean.endWeek));
		}
		Collections.sort(weekRangeList, new WeekRangeComparator());
		int countNum = 0;
		for (int i = 0; i < weekRangeList.size(); i++) {
			WeekRange cur = weekRangeList.get(i);
			countNum += cur.endWeek - cur.beginWeek;
			WeekRange pre = null;
			if (weekRangeList.size() > 1) {
				int preIndex = i > 0 ? i - 1 : weekRangeList.size() - 1;
				pre = weekRangeList.get(preIndex);
				// A predecessor ending after this range begins is the wrap-around case, so this
				// start moves a week ahead before the comparison.
				int left = pre.endWeek > cur.beginWeek ? cur.beginWeek + 7 : cur.beginWeek;
				// the previous range has to end on the day before this one begins
				int preEnd = pre.endWeek + 1;
				if (left != preEnd) {
					ToastHelper.showParkWeekTip(context);
					return false;
				}
			}
		}
		// n ranges that touch end to start cover countNum + n days, so a full week of 7 needs
		// countNum = 6 - (n - 1), and a single range must run from 0 to 6.
		if (countNum != 6 - (weekRangeList.size() - 1)) {
			ToastHelper.showParkWeekTip(context);
			return false;
		}
		return true;
	}
	
	/**
	 * Parses each slot's begin and end as "HH:mm" and stops at the first unparsable one.
	 * timeRangeList collects every distinct time point: a begin point carries its slot's price,
	 * and an end-only point has none. validateTimeRangeList holds the slots themselves. Every
	 * point must end up priced, and the slots, sorted by start, must each begin where the previous
	 * one ended.
	 */
	public static boolean checkTimeCoverage(Context context, ArrayList<ParkingPriceDetailBean> priceSheduleSet) {
		ArrayList<TimeRange> timeRangeList = new ArrayList<TimeRange>();
		ArrayList<TimeRange> validateTimeRangeList = new ArrayList<TimeRange>();
		DateFormat df = new SimpleDateFormat("HH:mm");
		for(ParkingPriceDetailBean bean : priceSheduleSet) {
			TimeRange timeRange = new TimeRange();
			TimeRange endRange = new TimeRange();
			try {
				timeRange.start = df.parse(bean.beginTime);
				timeRange.time = new TimeString(bean.beginTime);
				timeRange.end = df.parse(bean.endTime);
				timeRange.price = String.valueOf(bean.price);
				endRange.start = df.parse(bean.endTime);
				endRange.time = new TimeString(bean.endTime);
			} catch (ParseException e) {
				e.printStackTrace();
				ToastHelper.showParkPriceTip(context);
				return false;
			}
			// Points are matched by their time text through TimeString, so a point first added as
			// an end time picks up a later slot's price here. Example: slots 08:00-20:00 at 5 and
			// 20:00-08:00 at 3 give the points 08:00 and 20:00, and both are priced after the
			// second slot.
			if (timeRangeList.contains(timeRange)) {
				for (TimeRange range : timeRangeList) {
					if (range.equals(timeRange) && range.price == null) {
						range.price = timeRange.price;
					}
				}
			} else {
				timeRangeList.add(timeRange);
			}
			
			//collect all start and end time point;
			if (!timeRangeList.contains(endRange)) {
				timeRangeList.add(endRange);
			}
			
			validateTimeRangeList.add(timeRange);
			
			
		}
		//check price coverage
		for(TimeRange range : timeRangeList) {
			// A point without a price is an end time at which no slot begins, so the schedule
			// leaves a gap after it.
			if (range.price == null) {
				ToastHelper.showParkPriceTip(context); 
				return false;
			}
		}
		
		//check time coverage
		Collections.sort(validateTimeRangeList, new StartTimeComparator());
		// Only neighbours in start order are compared, so the last slot's end is not checked
		// against the first slot's start here.
		for(int i = 1; i < validateTimeRangeList.size(); i++) {
			TimeRange cur = validateTimeRangeList.get(i);
			TimeRange pre = validateTimeRangeList.get(i - 1);
			if (cur.start.getTime() != pre.end.getTime()) {
				ToastHelper.showParkPriceTip(context); 
				return false;
			}
		}
		return true;
	}
	
	private static class TimeString {
		
		private String value;
		
		public TimeString(String timeString) {
			this.value = timeString;
		}
		
		@Override
		public boolean equals(Object o) {
			if (o instanceof TimeString) {
				// "00:00" and "24:00" count as the same point, so a schedule ending at 24:00
				// matches a slot starting at 00:00.
				if (value.equals("00:00") && ((TimeString)o).value.equals("24:00")) {
					return true;
				} else if (value.equals("24:00") && ((TimeString)o).value.equals("00:00")) {
					return true;
				}
				return value.equals(((TimeString)o).value);
			}
			return false;
		}
		
		@Override
		public String toString() {
			return value;
		}
	}
	
	private static class TimeRange {
		Date start;
		Date end;
		String price;
		TimeString time;
		
		@Override
		public boolean equals(Object o) {
			if (o instanceof TimeRange) {
				// Equality uses only the time text, not start, end or price, which lets contains
				// find a point whether or not it has a price yet.
				return time.equals(((TimeRange)o).time);
			}
			return super.equals(o);
		}
		
		@Override
		public String toString() {
			return time + "  " + price;
		}
	}
	
	private static class WeekRange {
		int beginWeek;
		int endWeek;

		WeekRange(int beginWeek, int endWeek) {
			// Shifts days down by one and maps 0 to 6, so 1 becomes 0 and 0 becomes 6; if the end
			// then falls before the begin it gains 7, so a rule from 5 to 2 becomes 4 to 8.
			if (beginWeek == 0) {
				this.beginWeek = 6;
			} else {
				this.beginWeek = beginWeek - 1;
			}
			if (endWeek == 0) {
				this.endWeek = 6;
			} else {
				this.endWeek = endWeek - 1;
			}
			if (this.endWeek < this.beginWeek) {
				this.endWeek += 7;
			}
		}
		
		@Override
		public String toString() {
			return "beginWeek = " + beginWeek + " endWeek = " + endWeek;
		}
	}
	
	public static class WeekRangeComparator implements Comparator{

		@Override
		public int compare(Object arg0, Object arg1) {
			return compareWeekRange((WeekRange)arg0, (WeekRange)arg1);
		}
		
		/**
		 * Orders ranges by the shifted start day only; the end day plays no part.
		 */
		public int compareWeekRange(WeekRange range1, WeekRange range2) {
			if (range1.beginWeek > range2.beginWeek) {
				return 1;
			} else if (range1.beginWeek < range2.beginWeek) {
				return -1;
			} else {
				return 0;
			}
		}
	}
	
	public static class StartTimeComparator implements Comparator {

		@Override
		public int compare(Object arg0, Object arg1) {
			return compareStartTime ((TimeRange)arg0, (TimeRange)arg1);
		}
		
		/**
		 * Orders ranges by parsed start time in milliseconds.
		 */
		public int compareStartTime(TimeRange range1, TimeRange range2) {
			if (range1.start.getTime() > range2.start.getTime()) {
				return 1;
			} else if (range1.start.getTime() < range2.start.getTime()) {
				return -1;
			} else {
				return 0;
			}
		}
	}
}
