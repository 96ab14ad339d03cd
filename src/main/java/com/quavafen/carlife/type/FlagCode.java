/*
 * Holds two int flag values, 0 and 1, as interface constants.
 */
package com.quavafen.carlife.type;

public interface FlagCode {
	public static final int FLAG_0 = 0;
	public static final int FLAG_1 = 1;
}
