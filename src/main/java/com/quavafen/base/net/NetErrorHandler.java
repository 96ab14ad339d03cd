/*
 * Turns any error object into a toast text and shows it on the main thread. getErrorText picks the
 * text from the error type, the network state and the caller's fallback. handleError then shows it
 * right away on the main thread, or posts it there from any other thread, because a Toast needs
 * the main Looper. The application context is used throughout, so a posted toast keeps no activity
 * alive.
 */
package com.quavafen.base.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.quavafen.net.util.NetworkUtils;
import com.quavafen.quavafen.application.QuavafenApplication;

/**
 * Shows a request failure to the user as a toast. A server error shows the server's message; a
 * network failure or timeout shows a network hint; anything else shows the caller's default text,
 * or a general failure text when the caller gives none.
 */
public final class NetErrorHandler {

    private static final String TEXT_NO_NETWORK = "网络不可用，请检查网络设置";
    private static final String TEXT_NETWORK_ERROR = "网络连接失败，请稍后重试";
    private static final String TEXT_TIMEOUT = "网络请求超时，请稍后重试";
    private static final String TEXT_DEFAULT = "请求数据失败，请稍后重试";

    private NetErrorHandler() {
    }

    public static void handleError(Context context, Object error) {
        handleError(context, error, null);
    }

    public static void handleError(Context context, Object error, String defaultText) {
        // A null context falls back to the application context from QuavafenApplication; if that
        // is null too, nothing is shown.
        final Context appContext = context != null ? context.getApplicationContext() : QuavafenApplication.getContext();
        if (appContext == null) {
            return;
        }
        final String text = getErrorText(appContext, error, defaultText);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private static String getErrorText(Context context, Object error, String defaultText) {
        // Order matters: a non-empty server message wins; after that the connectivity check comes
        // before the error type, so a timeout while offline shows TEXT_NO_NETWORK.
        if (error instanceof QuavafenServerError && !TextUtils.isEmpty(((QuavafenServerError) error).getMessage())) {
            return ((QuavafenServerError) error).getMessage();
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return TEXT_NO_NETWORK;
        }
        if (error instanceof TimeoutError) {
            return TEXT_TIMEOUT;
        }
        if (error instanceof NetworkError) {
            return TEXT_NETWORK_ERROR;
        }
        // The error may also be plain text, and a non-empty CharSequence is shown as it is.
        if (error instanceof CharSequence && !TextUtils.isEmpty((CharSequence) error)) {
            return error.toString();
        }
        // For example, a ParseError while online with defaultText null shows TEXT_DEFAULT.
        return !TextUtils.isEmpty(defaultText) ? defaultText : TEXT_DEFAULT;
    }
}
