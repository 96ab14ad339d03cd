/*
 * Holds integer message codes as interface constants, some deprecated; the values are not in
 * declaration order and skip 107.
 */
package com.quavafen.carlife.type;

public interface MessageCode {
	public static final int CODE_6 = 6;
	@Deprecated
	public static final int CODE_100 = 100;
	@Deprecated
	public static final int CODE_101 = 101;
	@Deprecated
	public static final int CODE_102 = 102;
	public static final int CODE_103 = 103;
	@Deprecated
	public static final int CODE_104 = 104;
	public static final int CODE_106 = 106;
	public static final int CODE_105 = 105;
	public static final int CODE_108 = 108;
	public static final int CODE_109 = 109;
	public static final int CODE_110 = 110;
	public static final int CODE_111 = 111;
}
