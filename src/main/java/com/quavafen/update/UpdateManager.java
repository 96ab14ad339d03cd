/*
 * Decides when to ask the server for an update, fetches and parses the update description, and
 * drops versions the user chose to ignore. It then either installs an APK that was already
 * downloaded or starts a new download. checkUpdate runs shouldCheckUpdate, then requestUpdateInfo
 * on the request queue inherited from BaseNetController, then isNewerVersion, and only after that
 * calls back. The "check4update" SharedPreferences file is the shared state: it holds the time of
 * the last check and the ignored version code, which the dialog writes through setIgnoredVersion.
 * A single eagerly built instance is exposed through getInstance.
 */
package com.quavafen.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.debug.log.AppLog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.constants.AppConstants;
import com.quavafen.constants.config.AppStartConfig;
import com.quavafen.download.DownloadManager2;
import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.utils.AppUtils;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager extends BaseNetController {

    private static UpdateManager INSTANCE = new UpdateManager();

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    private UpdateManager() {
    }

    @Override
    protected String getServiceName() {
        return "utils_service";
    }

    public void startUpdate(UpdateInfo updateInfo) {
        String url = updateInfo.getUrl();
        if (!TextUtils.isEmpty(url)) {
            // The file name is whatever follows the last slash, so "a/b/app-2.apk" gives
            // "app-2.apk". A name without the suffix, such as "latest", is stored on disk as
            // "latest.apk". If the URL has no slash at all, lastIndexOf returns -1 and the whole
            // URL becomes the name.
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            File downloadFile = new File(AppConstants.StoragePaths.DOWNLOADS_DIR + File.separator + fileName + (fileName.endsWith(".apk") ? "" : ".apk"));

            // A leftover file is installed straight away only when it passes isValidApk. Otherwise
            // it is deleted, and the download below starts again.
            if (downloadFile.exists()) {
                if (isValidApk(QuavafenApplication.getContext(), downloadFile.getPath())) {
                    AppUtils.installApk(downloadFile.getPath(), QuavafenApplication.getContext());
                    return;
                } else {
                    downloadFile.delete();
                }
            }

            DownloadManager2.getInstance(QuavafenApplication.getContext()).download(
                    fileName, updateInfo.getUrl(), "com.quavafen.chaweizhang", true);
        }
    }

    /**
     * An archive is accepted only when the package manager can parse it, its package name equals
     * this app's, and its signature array equals the installed app's element by element. An
     * unparsable file, a missing signature or a failed lookup all give false.
     */
    private boolean isValidApk(Context context, String filePath) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo pi = packageManager.getPackageArchiveInfo(filePath,
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
        if (pi == null || !context.getPackageName().equals(pi.packageName) || pi.signatures == null) {
            return false;
        }
        try {
            PackageInfo installed = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(pi.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    private static final String PREFS_NAME = "check4update";
    private static final String KEY_CHECK_TIME = "check_update";
    private static final String KEY_IGNORE_VERSION = "ignore_version";
    
    public interface UpdateCallback {
    	void onResult(boolean success, UpdateInfo updateInfo);
    }

    /*
    *
    * 检查更新
    *
    * @desc 使用wifi网络、无需弹出评分提示且距上次检查超过一天时进行检查
    * */
    public void checkUpdate(final UpdateCallback callback) {
        // When the check is skipped, the callback gets false at once. When the check runs, the
        // callback fires only for a successful response whose version is newer than the ignored
        // one, and is not called otherwise.
        if (shouldCheckUpdate()) {
			requestUpdateInfo(new UpdateCallback() {
				@Override
				public void onResult(boolean success, UpdateInfo updateInfo) {
					if (success && updateInfo != null && isNewerVersion(updateInfo.getVersion())) {
						callback.onResult(true, updateInfo);
					}
				}
			});
        } else {
			callback.onResult(false, null);
		}
    }



    /*
    *
    * 更新信息请求
    *
    * */
    private void requestUpdateInfo(final UpdateCallback callback) {
        JSONObject params = null;
        try {
            params = createParams();
            // The request carries the installed versionCode under "version", in addition to the
            // fields from createParams. getUrl and encodeParams come from BaseNetController.
            params.put("version", AppUtils.getVersionCode(context, context.getPackageName()));
            JsonResultRequest request = new JsonResultRequest(getUrl(16),
                    encodeParams(params), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    AppLog.log(response);

                    // Only status 1 counts as an offered update, and any other status reports
                    // failure. Fields missing from the response default to 0 or the empty string
                    // through optInt and optString.
                    switch (response.optInt("status")) {
                        case 1:
                            UpdateInfo updateInfo = new UpdateInfo();
                            updateInfo.setVersion(response.optInt("update_version"));
                            updateInfo.setTitle(response.optString("title"));
                            updateInfo.setContent(response.optString("content"));
                            updateInfo.setUrl(response.optString("url"));

                            callback.onResult(true, updateInfo);
                            break;
                        default:
                        	callback.onResult(false, null);
                            break;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppLog.log(error);
                    callback.onResult(false, null);
                }
            });

            requestQueue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean shouldCheckUpdate() {
        // A check runs only when no rating prompt is due, the active network is Wi-Fi, and more
        // than 86,400,000 ms (24 hours) have passed since the stored time. A missing timestamp
        // reads as 0, so the first check always passes the time test.
        if (!AppStartConfig.getInstance(context).shouldShowRate() && isWifiConnected()) {
            Context appContext = QuavafenApplication.getContext();
            SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            long lastCheckTime = preferences.getLong(KEY_CHECK_TIME, 0);
            long now = System.currentTimeMillis();
            if (now - lastCheckTime > 24 * 60 * 60 * 1000) {
                // The time is saved before the request is sent, so a failed request still blocks
                // another check for a day.
                preferences.edit().putLong(KEY_CHECK_TIME, System.currentTimeMillis()).apply();
                return true;
            }
        }
        
        return false;
    }

    private boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                QuavafenApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Only the currently active network is considered, and it must be of type TYPE_WIFI.
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        
        return false;
    }
    
    private boolean isNewerVersion(int serverCode) {
    	Context appContext = QuavafenApplication.getContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int ignoredVersion = preferences.getInt(KEY_IGNORE_VERSION, 0);
        
        // The server code is compared with the ignored code, not with the installed one. With
        // nothing ignored the stored value defaults to 0, so any positive code passes. After
        // ignoring 12, a server code of 12 is rejected and 13 is accepted.
        return serverCode > ignoredVersion;
    }
    
    public void setIgnoredVersion(int code) {
    	Context appContext = QuavafenApplication.getContext();
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putInt(KEY_IGNORE_VERSION, code).apply();
    }
}
