/*
 * Decides from a car plate whether its violations are looked up nationwide rather than by
 * province. It checks whether the plate's first character is one of the listed province
 * abbreviations.
 */
package com.quavafen.carlife.violate.utils;

import android.text.TextUtils;

/**
 * Plate number helpers of the violation pages.
 */
public class ViolateStringUtils {

    /**
     * The one-character abbreviations that start the plates of the 31 provinces.
     */
    private static final String PROVINCE_ABBREVIATIONS = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼";

    /**
     * A plate that starts with no province abbreviation (armed police, embassy and other national
     * plates) has its violations queried across the whole country. Null or blank gives false.
     */
    public static boolean isAllCountryCar(String carNum) {
        if (carNum == null || TextUtils.isEmpty(carNum.trim())) {
            return false;
        }
        // Leading spaces are trimmed first, so the first visible character decides. A character
        // that indexOf cannot find in the list gives -1, and so true.
        return PROVINCE_ABBREVIATIONS.indexOf(carNum.trim().charAt(0)) < 0;
    }
}
