/*
 * Format checks for 11-digit mobile numbers, six-digit postcodes, and landline, mobile or 400
 * service numbers.
 */
package com.quavafen.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {
    public static boolean isValidMobile(String mobile) {
        // Accepts exactly eleven digits with a leading 1. A null argument throws here, unlike the
        // two methods below.
        if (mobile.length() == 11 && mobile.charAt(0) == '1' && mobile.matches("\\d+")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isValidPostcode(String postcode) {
        boolean valid = false;
        try {
            // The first digit must be 1 to 9, followed by five more digits, so "100000" passes and
            // "012345" fails. A null input throws inside matcher, the exception is caught, and the
            // result is false.
            String postcodeRegex = "^[1-9]\\d{5}$";
            Pattern postcodePattern = Pattern.compile(postcodeRegex);
            Matcher postcodeMatcher = postcodePattern.matcher(postcode);
            valid = postcodeMatcher.matches();
        } catch (Exception e) {
        }
        return valid;
    }

    public static boolean isValidPhone(String phone) {
        boolean valid = false;
        try {
            // Accepts three forms. The first is an optional area code of 0 plus two or three
            // digits, plain or in parentheses, followed by seven or eight digits, as in
            // "010-12345678". The second is an optional "+86" or "86" before an eleven-digit
            // number starting with 1. The third is "400" followed by seven digits, split either
            // 3-4 or 4-3 by hyphens.
            String phoneRegex = "^((((0\\d{2,3}(-|\\s)?)|(\\(0\\d{2,3}\\)))?\\d{7,8})|((\\+?86)?1\\d{10})|"
                    + "(400(\\d{7}|(-\\d{3}-\\d{4})|(-\\d{4}-\\d{3}))))$";
            Pattern phonePattern = Pattern.compile(phoneRegex);
            Matcher phoneMatcher = phonePattern.matcher(phone);
            valid = phoneMatcher.matches();
        } catch (Exception e) {
        }
        return valid;
    }
}
