/*
 * Holds the build's fixed settings as compile-time constants: flavor, build type, version code and
 * name, distribution channel, third-party app ids and keys, slogan text and a request timeout.
 * Every field is static final, so nothing changes these values at run time.
 */
package com.quavafen.quavafen;

public final class AppConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.quavafen.chaweizhang";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "chaweizhang";
  public static final int VERSION_CODE = 341;
  public static final String VERSION_NAME = "3.41";
  public static final boolean DEBUG_LOGGING = true;
  public static final String CHANNEL = "1007";
  public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
  public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
  public static final String UMENG_URL = "http://www.umeng.com";
  public static final String APP_SLOGAN = "无忧查违章";
  public static final String WX_APP_ID = "YOUR_WX_APP_ID";
  public static final String SECRET_KEY = "YOUR_SECRET_KEY";
  public static final Integer TIMEOUT_MS = 60000;
}
