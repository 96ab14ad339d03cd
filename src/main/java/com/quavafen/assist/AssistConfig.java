/*
 * Holds numeric type codes and builds the full H5 page URLs for the lamp list, accident photo and
 * accident blame pages. Each getter reads the base URL from BaseNetController at call time and
 * appends a fixed relative path.
 */
package com.quavafen.assist;

import com.quavafen.base.net.BaseNetController;

/**
 * <p>
 *   路保配置类
 * </p>
 * 
 */
public class AssistConfig {

    public static final int LAMP_TYPE = 1;

    public static final int ACCIDENT_CAMERA_TYPE = 2;

    public static final int ACCIDENT_BLAME_TYPE = 3;

    /**
     * AroundAdapter checks this code to decide whether phone labels carry the contact name.
     */
    public static final int TYPE_FIVE = 5;
    
    public static final int TYPE_SEVEN = 7;

    /**
     * <p>
     * 闪光灯列表H5地址
     * </p>
     */
    private static final String LAMP_LIST_PATH = "help/lamp/lamp_list.html";

    /**
     * <p>
     * 事故拍照H5地址
     * </p>
     */
    private static final String ACCIDENT_CAMERA_PATH = "help/accident_camera/index.html";

    /**
     * <p>
     * 责任认定H5地址
     * </p>
     */
    private static final String ACCIDENT_BLAME_PATH = "help/accident_blame/index.html";

    /**
     * The relative paths have no leading slash, so the base URL must supply the separator.
     */
    public static String getLampListUrl() {
        return BaseNetController.getBaseUrl() + LAMP_LIST_PATH;
    }

    public static String getAccidentCameraUrl() {
        return BaseNetController.getBaseUrl() + ACCIDENT_CAMERA_PATH;
    }

    public static String getAccidentBlameUrl() {
        return BaseNetController.getBaseUrl() + ACCIDENT_BLAME_PATH;
    }
}
