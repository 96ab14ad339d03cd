/*
 * Returns true when a random 0–99 value falls below percent.
 */
package com.quavafen.utils;

import java.util.Random;

public class RandomUtils {
	public static boolean rollPercent(float percent){
		boolean ret = false;
		Random rand = new Random();
		int random = rand.nextInt(100);
		// For example, 30.5 lets 0–30 pass, 31 of 100.
		if(random < percent){
			ret = true;
		}
		return ret;
	}
}
