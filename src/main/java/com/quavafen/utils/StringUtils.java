/*
 * Static string helpers that tolerate null input. Most of them return "" for null, but abbreviate
 * returns null.
 */
package com.quavafen.utils;

import java.math.BigDecimal;

/**
 * Small text helpers: null-safe equality, number and price text, times, phone numbers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Null-safe equality: two nulls are equal, otherwise a.equals(b).
     */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * A number without needless decimals: 12.0 gives "12", 12.50 gives "12.5".
     */
    public static String formatPrice(float value) {
        // Float.toString gives the shortest text, so 12.1f yields 12.1 rather than the float's
        // long binary value. toPlainString keeps 100 as "100", where stripTrailingZeros alone
        // would print 1E+2.
        return new BigDecimal(Float.toString(value)).stripTrailingZeros().toPlainString();
    }

    /**
     * A price given as text, trimmed of needless decimals when it is a number; other text
     * (including "") is returned as it is.
     */
    public static String formatPrice(String price) {
        if (price == null) {
            return "";
        }
        try {
            // Surrounding spaces are ignored, so " 12.0 " gives "12"; "" and words throw and end
            // in the catch.
            return formatPrice(Float.parseFloat(price.trim()));
        } catch (NumberFormatException e) {
            return price;
        }
    }

    /**
     * A time of day as "HH" + separator + "mm" from text holding its digits, such as "0800",
     * "800" or "08:00". Text with other digit counts is returned as it is.
     */
    public static String formatTime(String time, String separator) {
        if (time == null) {
            return "";
        }
        // "8:00" keeps "800", which is padded to "0800" and gives "08" + separator + "00".
        String digits = time.replaceAll("[^0-9]", "");
        if (digits.length() == 3) {
            digits = "0" + digits;
        }
        // Five digits, as in "12:345", return the input unchanged.
        if (digits.length() != 4) {
            return time;
        }
        return digits.substring(0, 2) + separator + digits.substring(2);
    }

    /**
     * Only the digits of text and the characters in keep: ("1.2km", ".") gives "1.2".
     */
    public static String extractNumber(String text, String keep) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A null keep keeps the digits alone.
            if (Character.isDigit(c) || (keep != null && keep.indexOf(c) >= 0)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * The part of text before the first separator: ("12.50", ".") gives "12".
     */
    public static String abbreviate(String text, String separator) {
        if (text == null || separator == null) {
            return text;
        }
        int index = text.indexOf(separator);
        // Only a separator after the first character cuts the text: (".5", ".") keeps ".5" because
        // the index is 0.
        return index > 0 ? text.substring(0, index) : text;
    }

    /**
     * A byte count in megabytes with one decimal, such as "12.3M".
     */
    public static String formatSize(long size) {
        // 1,572,864 bytes gives "1.5M"; the decimal mark follows the default locale.
        return String.format("%.1fM", size / (1024f * 1024f));
    }

    /**
     * Text with HTML tags removed and common entities decoded.
     */
    public static String filterHtml(String html) {
        if (html == null) {
            return "";
        }
        // Tags are removed first, then entities; &amp; is decoded last, so "&amp;lt;" ends as
        // "&lt;" rather than "<".
        return html.replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&amp;", "&")
                .trim();
    }

    /**
     * A trimmed copy, "" for null.
     */
    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * A phone number with spaces and dashes removed, ready for a tel: Uri.
     */
    public static String normalizePhone(String number) {
        // Whitespace and dashes are removed: "010-1234 5678" gives "01012345678".
        return number == null ? "" : number.replaceAll("[\\s\\-]", "");
    }
}
