/*
 * Shared constants; baseVersion is compared with a stored value by BundleManager.checkBaseVersion.
 */
package com.quavafen.reactnative.rn;

public interface AppConfig {

     int baseVersion = 2;

    //apk下载地址
    String apkUrl = "https://release.example/android/yunying/1023/app.apk";
}
