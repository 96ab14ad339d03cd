/*
 * Computes the MD5 digest of a file and compares it with an expected hex digest, such as buzMd5
 * from the update answer.
 */
package com.quavafen.reactnative.utils;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of bundle files.
 */
public class Md5Utils {

    /**
     * The MD5 of the file as 32 lower-case hex digits; null when it cannot be read.
     */
    public static String getFileMd5(String filePath) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(filePath);
            // The file is streamed in 8 KB chunks, so a large bundle is never held in memory
            // whole.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                digest.update(buffer, 0, count);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff turns the signed byte into 0..255, so a byte of -1 prints as ff. %02x
                // keeps the leading zero, so 0x0a prints as 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True when the file exists and its MD5 is md5 (case ignored). An empty md5 matches nothing.
     */
    public static boolean checkFileMd5(String md5, String filePath) {
        if (TextUtils.isEmpty(md5)) {
            return false;
        }
        String fileMd5 = getFileMd5(filePath);
        // The expected value is trimmed and compared ignoring case, so " ABC…" with spaces matches
        // the lower-case digest.
        return fileMd5 != null && fileMd5.equalsIgnoreCase(md5.trim());
    }
}
