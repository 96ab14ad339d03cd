/*
 * Throttles repeated events by comparing the current time with the last marked time, either one
 * global time or a separate time per string key, against intervalMillis, which is 500 ms unless
 * the int constructor sets it.
 */
package com.quavafen.utils;

import java.util.HashMap;

public class RateLimiter {
	private long lastGlobalTime;
	private HashMap<String, Long> lastTimeByKey;

	private long intervalMillis = 500;

	public RateLimiter() {
	}

	public RateLimiter(int intervalMillis) {
		this.intervalMillis = intervalMillis;
	}

	public boolean isGlobalIntervalElapsed() {
		return isGlobalIntervalElapsedAndMark(true);
	}

	public boolean isKeyIntervalElapsed(String key) {
		return isKeyIntervalElapsedAndMark(key, true);
	}

	/**
	 * Elapsed means strictly more than intervalMillis; lastGlobalTime starts at 0, so the first
	 * call returns true. Marking happens even when the result is false: with 500 ms, marks at 1000
	 * and 1400 make a call at 1950 pass, since 550 > 500.
	 */
	public boolean isGlobalIntervalElapsedAndMark(boolean needMark) {
		boolean flag = System.currentTimeMillis() - lastGlobalTime > intervalMillis ? true : false;
		if (needMark) {
			markGlobalTime();
		}
		return flag;
	}

	public boolean isKeyIntervalElapsedAndMark(String key, boolean needMark) {
		// A key that was never marked counts as elapsed.
		boolean flag = true;
		if (lastTimeByKey == null) {
			lastTimeByKey = new HashMap<String, Long>();
		}

		if (lastTimeByKey.get(key) != null) {
			flag = System.currentTimeMillis() - lastTimeByKey.get(key) > intervalMillis ? true : false;
		}

		if (needMark) {
			markKeyTime(key);
		}
		return flag;
	}

	public void markGlobalTime() {
		lastGlobalTime = System.currentTimeMillis();
	}

	public void markKeyTime(String key) {
		if (lastTimeByKey == null) {
			lastTimeByKey = new HashMap<String, Long>();
		}
		lastTimeByKey.put(key, System.currentTimeMillis());
	}
}
