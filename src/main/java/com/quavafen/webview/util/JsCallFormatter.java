/*
 * Builds JavaScript call strings by inserting arguments at the first "()" of a template,
 * single-quoting String arguments; also hashes keys into ints.
 */
package com.quavafen.webview.util;

import android.text.TextUtils;

public class JsCallFormatter {

	/**
	 * Null, empty or whitespace-only keys map to 0; any other key maps to its String.hashCode.
	 */
	public static int hashKey(String key) {

		if (key == null || TextUtils.isEmpty(key.trim())) {

			return 0;

		}

		return key.hashCode();

	}

	/**
	 * 参数必须为String或primtyTypes
	 */
	public static String formatCall(String format, Object param) {

		if (format == null || TextUtils.isEmpty(format.trim()) || param == null) {

			return format;

		}

		// For example, "show()" with "hi" gives index 4, pre "show(" and post ")", so the result
		// is "show('hi')". An Integer 5 gives "show(5)". A template without "()" is returned
		// unchanged.
		int index = format.indexOf("()");

		if (index == -1) {

			return format;
		}

		if (param instanceof String) {

			param = "'" + param + "'";

		}

		String pre = format.substring(0, index + 1);
		String post = format.substring(index + 1, format.length());

		return pre + param + post;
	}

	/**
	 * 参数必须为String或primtyTypes
	 */
	public static String formatCallArgs(String format, Object... objects) {

		if (format == null || TextUtils.isEmpty(format.trim()) || objects == null) {

			return format;

		}

		int index = format.indexOf("()");

		if (index == -1) {

			return format;
		}

		StringBuffer buffer = new StringBuffer();

		buffer.append(format.substring(0, index + 1));

		int count = 0;

		// Null arguments are skipped and the rest are comma-joined, so "f()" with "a", null, 2
		// gives "f('a',2)".
		for (Object param : objects) {

			if (param == null) {

				continue;

			}

			if (param instanceof String) {

				param = "'" + param + "'";

			}

			if (count == 0) {

				buffer.append(param);

			} else {

				buffer.append(",");

				buffer.append(param);

			}

			count++;
		}

		buffer.append(format.substring(index + 1, format.length()));

		return buffer.toString();
	}

}
