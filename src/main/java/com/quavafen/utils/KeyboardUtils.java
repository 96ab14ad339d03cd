/*
 * Hides, shows or toggles the soft keyboard through the system InputMethodManager.
 */
package com.quavafen.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Activity context) {
        if (context == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        // The decor view's token belongs to the whole window, so this does not depend on which
        // view holds focus. Flags 0 sets no hide conditions.
        imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * 显示键盘
     */
    public static void showKeyboard(Context context, View editText) {
        if (editText == null) {
            return;
        }

        // Focus is requested first because the input method attaches to the focused view; context
        // must be non-null.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }


    /**
     * 转换输入法的显示，如果输入法显示着，就隐藏。如果输入法没显示，就显示。
     */
    public static void toggleKeyboard(Context context) {

        if (context == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The first flag applies when the keyboard is being shown and the second when it is being
        // hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
