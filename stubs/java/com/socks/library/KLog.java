// Small working replacement of KLog (com.socks.library.KLog, not served here): json, d, i and e,
// each written through android.util.Log under the caller's class and method name.
package com.socks.library;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public final class KLog {

    private static final String DEFAULT_TAG = "KLog";
    private static final String NULL = "null";

    private KLog() {
    }

    /** Pretty-prints a JSON object or array, else logs the text as it is. */
    public static void json(String json) {
        String message;
        if (json == null) {
            message = NULL;
        } else {
            try {
                String trimmed = json.trim();
                if (trimmed.startsWith("{")) {
                    message = new JSONObject(trimmed).toString(4);
                } else if (trimmed.startsWith("[")) {
                    message = new JSONArray(trimmed).toString(4);
                } else {
                    message = json;
                }
            } catch (Exception e) {
                message = json;
            }
        }
        Log.d(tag(), header() + message);
    }

    public static void d(Object msg) {
        Log.d(tag(), header() + String.valueOf(msg));
    }

    public static void i(Object msg) {
        Log.i(tag(), header() + String.valueOf(msg));
    }

    public static void e(Object msg) {
        Log.e(tag(), header() + String.valueOf(msg));
    }

    private static StackTraceElement caller() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // 0 = caller(), 1 = tag()/header(), 2 = json/d/i/e, 3 = the caller of the logger
        return trace.length > 3 ? trace[3] : null;
    }

    private static String tag() {
        StackTraceElement element = caller();
        if (element == null) {
            return DEFAULT_TAG;
        }
        String className = element.getClassName();
        return className.substring(className.lastIndexOf('.') + 1);
    }

    private static String header() {
        StackTraceElement element = caller();
        if (element == null) {
            return "";
        }
        return "[ (" + element.getFileName() + ":" + element.getLineNumber() + ")#"
                + element.getMethodName() + " ] ";
    }
}
