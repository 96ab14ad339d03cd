/*
 * Lists the non-system packages on the device as package-name and label pairs. logInstalledApps
 * round-trips that list through DesCipher encryption and Base64 and logs the decrypted result,
 * which shows whether decryption restores the original list.
 */
package com.quavafen.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavafen.crypto.DesCipher;

import java.util.List;

/*
 * 收集已安装了的应用
 *
 */
public class InstalledAppsCollector {

    private static InstalledAppsCollector instance;

    /**
     * A lazily created singleton using double-checked locking on the class.
     */
    public static InstalledAppsCollector getInstance() {
        if (instance == null) {
            synchronized (InstalledAppsCollector.class) {
                if (instance == null) {
                    instance = new InstalledAppsCollector();
                }
            }
        }
        return instance;
    }

    /**
     * 获取已安装了的第三方应用
     *
     */
    public JSONArray getInstalledApps(Context context) {
        if (context != null) {
            JSONArray jsonApps = new JSONArray();
            PackageManager manager = context.getPackageManager();
            List<PackageInfo> installedPackages = manager.getInstalledPackages(0);

            for (int i = 0; i < installedPackages.size(); i++) {
                int flag = installedPackages.get(i).applicationInfo.flags;
                ApplicationInfo info = installedPackages.get(i).applicationInfo;
                // Packages with FLAG_SYSTEM set are skipped, so preinstalled system apps never
                // appear in the list.
                if ((flag & info.FLAG_SYSTEM) > 0) {
                    continue;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("packageName", installedPackages.get(i).packageName);
                // Each entry holds "packageName" and the user-visible label under "appName".
                jsonObject.put("appName", manager.getApplicationLabel(installedPackages.get(i).applicationInfo));

                jsonApps.add(jsonObject);
            }
            return jsonApps;
        }
        return null;
    }

    /**
     * 加密已安装了的第三方应用，并记录日志，用于测试加解密是否有误
     *
     */
    public void logInstalledApps(Context context) {
        JSONArray installedApps = getInstalledApps(context);
        try {
            // Encrypts, Base64-encodes, decodes and decrypts with the same key bytes, then parses
            // and logs the text. A null list from getInstalledApps throws here, and the catch only
            // prints it.
            byte[] encryptBytes = DesCipher.encryptBytes(installedApps.toString().getBytes(),
                    "YOUR_APP_KEY_HERE".getBytes());
            String encode = Base64.encodeToString(encryptBytes, Base64.DEFAULT);
            byte[] bytes1 = Base64.decode(encode, Base64.DEFAULT);
            byte[] decryptBytes = DesCipher.decryptBytes(bytes1,
                    "YOUR_APP_KEY_HERE".getBytes());
            Log.e("TAAA", JSON.parseArray(new String(decryptBytes)).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
