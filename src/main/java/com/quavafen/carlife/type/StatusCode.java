/*
 * Holds five consecutive status codes, 100 through 104, as interface constants.
 */
package com.quavafen.carlife.type;

public interface StatusCode {

	public static final int STATUS_100 = 100;
	public static final int STATUS_101 = 101;
	public static final int STATUS_102 = 102;
	public static final int STATUS_103 = 103;
	public static final int STATUS_104 = 104;
}
