/*
 * Checks phone and password or verification-code form input, shows a short toast naming the first
 * problem it finds and returns false, or returns true when every requested check passes. The toast
 * helpers are public so other screens can show the same messages.
 */
package com.quavafen.account;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.quavafen.quavafen.R;
import com.quavafen.utils.Validator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountInputValidator {

    /**
     * Phone checks run before password checks, and the first failure shows exactly one toast and
     * returns false. With both flags false it returns true without reading any string. Blank means
     * null or whitespace only, so "  " counts as empty.
     */
    public static boolean validateInput(Context context, boolean hasPwd,
                                        String password, boolean pwdIsLenghtWrong,
                                        boolean hasPhone,
                                        String phone, String initialPhone) {
        if (hasPhone) {
            if (phone == null || TextUtils.isEmpty(phone.trim())) {
                showEmptyPhoneToast(context);
                return false;
            } else if (!Validator.isValidMobile(phone)) {
                showWrongPhoneToast(context);
                return false;
            } else if (!isEqualNonEmpty(initialPhone, phone)) {
                showPhoneMismatchToast(context);
                return false;
            }
        }

        if (hasPwd) {
            if (password == null || TextUtils.isEmpty(password.trim())) {
                showVerifyCodeEmptyToast(context);
                return false;
            } else if (pwdIsLenghtWrong) {
                showVerifyCodeTimeoutToast(context);
                return false;
            }
        }
        return true;
    }

    /**
     * Inclusive range of 6 to 16 characters: length 5 fails, 6 and 16 pass, 17 fails. A null
     * argument throws NullPointerException.
     */
    public static boolean isPasswordLengthValid(String pwd) {
        return pwd.length() >= 6
                && pwd.length() <= 16;
    }

    /**
     * False whenever str1 is null or empty, so two empty strings do not count as equal. A null
     * str2 also gives false.
     */
    public static boolean isEqualNonEmpty(String str1, String str2) {
        return str1 != null && !TextUtils.isEmpty(str1) && str1.equals(str2);
    }

    public static boolean isNonBlankContains(String whole, String part) {
        return whole != null && !TextUtils.isEmpty(whole.trim())
                && part != null && !TextUtils.isEmpty(part.trim())
                && part.contains("");
    }

    public static String firstNonBlankMatch(String content) {
        if (content == null || TextUtils.isEmpty(content.trim())) {
            return null;
        }
        Matcher matcher = Pattern.compile("").matcher(content);
        while (matcher.find()) {
            String temp = matcher.group();
            if (temp != null && !TextUtils.isEmpty(temp.trim())) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Each helper shows a short toast from a string resource. validateInput uses three of them for
     * phone problems and two for password problems.
     */
    public static void showPhoneMismatchToast(Context context) {
        Toast.makeText(context, R.string.account_different_phone_number_tips,
                Toast.LENGTH_SHORT).show();
    }

    public static void showEmptyPhoneToast(Context context) {
        Toast.makeText(context, R.string.account_empty_phone_number_tips,
                Toast.LENGTH_SHORT).show();
    }

    public static void showWrongPhoneToast(Context context) {
        Toast.makeText(context, R.string.account_wrong_phone_number_tips,
                Toast.LENGTH_SHORT).show();
    }

    public static void showPwdLengthToast(Context context) {
        Toast.makeText(context, R.string.account_pwd_length_wrong_tips,
                Toast.LENGTH_SHORT).show();
    }

    public static void showVerifyCodeWrongToast(Context context) {
        Toast.makeText(context, R.string.account_verifycode_wrong_tips,
                Toast.LENGTH_SHORT).show();
    }

    public static void showVerifyCodeEmptyToast(Context context) {
        Toast.makeText(context, R.string.account_verifycode_empty_tips,
                Toast.LENGTH_SHORT).show();
    }

    public static void showVerifyCodeTimeoutToast(Context context) {
        Toast.makeText(context, R.string.account_verifycode_timeout_tips,
                Toast.LENGTH_SHORT).show();
    }

}
