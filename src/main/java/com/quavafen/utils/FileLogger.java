/*
 * Sends a message to AppLog and writes it, prefixed with the current date, to quavafen.log under
 * the log directory.
 */
package com.quavafen.utils;

import java.io.File;
import java.util.Date;

import com.debug.log.AppLog;
import com.quavafen.constants.AppConstants;
import com.quavafen.crypto.FileUtils;

public class FileLogger {
	private static final String logFilePath = AppConstants.StoragePaths.LOG_DIR
			+ File.separator + "quavafen.log";

	public static void log(String message) {
		AppLog.log(message);

		File file = new File(logFilePath);
		// With integer division, deletion starts at 1,049,600 bytes, which floors to 1025.
		if (file.length() / 1024 > 1024) { // 文件大于1024KB
			file.delete();
		}

		FileUtils.writeFile(logFilePath, new Date() + "" + message + "");
	}
}
