/*
 * Keeps the signed-in account for the app: a cached token and user profile, mirrored into the
 * "account_data" shared preferences and read lazily on first access. Login, logout, profile, car,
 * phone and upload operations go out through AccountNetController or the third-party auth SDKs.
 * Every outcome comes back as a Message dispatched through one MessageDispatcher, where the type
 * argument groups messages by operation (1 for server login, 3 for logout, 4 for profile and
 * avatar, 9 for stored-data changes). A successful login always stores the token first, then the
 * profile, then fires the one-shot attach listener and an EventBus event.
 */
package com.quavafen.account.net;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.debug.log.AppLog;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.quavafen.account.LoginActivity;
import com.quavafen.account.bean.UserCarInfo;
import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.bean.UserInfoJsonMapper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.message.MessageDispatcher;
import com.quavafen.event.EventCodeHolder;
import com.quavafen.quavafen.R;
import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.upload.FileUploadManager;
import com.quavafen.upload.callback.UploadCallback;
import com.quavafen.upload.listener.UploadListener;
import com.quavafen.upload.task.UploadTask;
import com.quavafen.utils.FileLogger;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static AccountManager sInstance;

    private final boolean debug = false;
    private final String logTag = "AccountContoller";
    /**
     * In-memory copy of the profile stored under "account_userino". It is read and written under
     * the UserInfo.class monitor, and is null until loaded or after logout.
     */
    private UserInfo userInfo;
    /**
     * In-memory copy of the stored token, guarded by lock. getToken reloads it from preferences
     * whenever it is null or empty.
     */
    private String token;
    /**
     * One-shot callback run on the main thread after the next login that returns a profile. It is
     * cleared after it runs and by unregisterHandler.
     */
    private OnAccountAttachListener mAttachListener;
    private Object lock = new Object();
    /**
     * Platform of the last third-party authorization that reached onComplete. Logout uses it to
     * decide whether to revoke that platform's authorization before clearing the session, and it
     * is reset only when revocation completes.
     */
    private SHARE_MEDIA shareMedia = null;

    private Context context;
    private MessageDispatcher dispatcher;
    /**
     * Main-looper handler, so the attach listener runs on the UI thread whichever thread calls
     * notifyAttachListener.
     */
    private Handler mainHandler;

    private AccountManager() {
        context = QuavafenApplication.getContext();
        dispatcher = new MessageDispatcher();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static AccountManager getInstance() {
        if (sInstance == null) {
            synchronized (AccountManager.class) {
                if (sInstance == null) {
                    sInstance = new AccountManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Loads from preferences on first use. Because loadUserInfo returns null for a missing or
     * unparsable entry, each call retries the load until a profile exists.
     */
    public UserInfo getUserInfo() {
        synchronized (UserInfo.class) {
            if (userInfo == null) {
                userInfo = loadUserInfo();
            }
        }
        return userInfo;
    }


    /**
     * Replaces the cached profile, writes it to preferences synchronously and posts what 11024 on
     * type 9 so listeners can refresh. The post happens while the UserInfo.class monitor is still
     * held.
     */
    public void setUserInfo(UserInfo userInfo) {
        synchronized (UserInfo.class) {
            this.userInfo = userInfo;
            saveUserInfoToPrefs(UserInfoJsonMapper.toJsonString(userInfo));
            postEmptyMessage(9, 11024);
        }
    }

    public String getToken() {
        synchronized (lock) {
            // An empty token is treated like null, so while logged out every call rereads
            // preferences.
            if (token == null || token.isEmpty()) {
                token = loadToken();
            }
        }
        return token;
    }

    public void setToken(String token) {
        updateToken(token, false);
    }

    /**
     * Stores and announces a token only when it actually changes. The change is persisted, then
     * posted as what 11025 on type 9. The previous token rides along in obj only when clearCache
     * is true; otherwise obj stays null.
     */
    public void updateToken(String newToken, boolean clearCache) {
        synchronized (lock) {
            // Traces: null to "abc" updates, "abc" to null updates, "abc" to "abc" does nothing,
            // and null to null does nothing because the first clause is false.
            if ((token != null || newToken != null)
                    && (token == null || !token.equals(newToken))) {
                String lastToken = token;
                token = newToken;
                saveToken(newToken);
                Message msg = new Message();
                msg.what = 11025;
                if (clearCache) {
                    msg.obj = lastToken;
                }
                postMessage(9, msg);
            }
        }
    }

    /**
     * commit rather than apply, so the write finishes before setUserInfo posts its change message.
     */
    private void saveUserInfoToPrefs(String userInfo) {
        context.getSharedPreferences("account_data",
                Context.MODE_PRIVATE)
                .edit()
                .putString("account_userino", userInfo)
                .commit();
    }

    /**
     * Returns null when nothing is stored or the stored JSON fails to parse. A parse error is only
     * printed.
     */
    private UserInfo loadUserInfo() {
        String jsonUserInfo = context.getSharedPreferences("account_data",
                Context.MODE_PRIVATE)
                .getString("account_userino", "");
        UserInfo info = null;
        if (!jsonUserInfo.isEmpty()) {
            try {
                info = UserInfoJsonMapper.parseUserInfo(new JSONObject(jsonUserInfo));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    private void saveToken(String token) {
        context.getSharedPreferences("account_data",
                Context.MODE_PRIVATE)
                .edit()
                .putString("account_token", token)
                .commit();
    }

    private String loadToken() {
        return context.getSharedPreferences("account_data",
                Context.MODE_PRIVATE)
                .getString("account_token", "");
    }

    /**
     * Both car getters return null when no profile is cached or stored, and otherwise defer to
     * UserInfo.
     */
    public UserCarInfo getCurrentCar() {
        UserInfo info = getUserInfo();
        return info == null ? null : info.getDefaultCar();
    }

    public UserCarInfo getCarInfo(int defaultState) {
        UserInfo info = getUserInfo();
        return info == null ? null : info.getCarAt(defaultState);
    }

    /**
     * Works on the in-memory field rather than getUserInfo, so it does nothing if the profile has
     * not been loaded yet. Otherwise it edits the profile in place and rewrites it through
     * setUserInfo, whose nested lock on the same monitor is allowed because Java monitors are
     * reentrant.
     */
    public void updateCarInfo(UserCarInfo carInfo, int defaultState) {
        synchronized (UserInfo.class) {
            if (userInfo != null) {
                userInfo.setCarAt(carInfo, defaultState);
                setUserInfo(userInfo);
            }
        }
    }

    /**
     * Asks the social SDK for the user's profile on the given platform and turns it into a server
     * login. Outcomes on type 2 are 11004 when a user id came back (the server login then reports
     * on type 1), 11005 on a missing id or SDK error, and 11006 on cancel.
     */
    public void loginWithThirdParty(final Activity activity, final SHARE_MEDIA platform) {
        FileLogger.log("login with " + platform);
        UMShareAPI.get(activity).getPlatformInfo(activity, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                FileLogger.log("login onComplete: " + share_media + ", " + i + ", "
                        + (map == null ? null : map.keySet()));
                // Recorded before the id check, so even a failed attempt makes a later logout try
                // to revoke this platform.
                shareMedia = platform;
                // WeChat returns its id under "openid"; the other platforms use "uid".
                String uid = map.get(share_media == SHARE_MEDIA.WEIXIN ? "openid" : "uid");
                if (uid == null || TextUtils.isEmpty(uid.trim())) {
                    postEmptyMessage(2, 11005);
                } else {
                    postEmptyMessage(2, 11004);
                    String sexStr = map.get("gender");
                    int sex = "".equals(sexStr) ? 1 : ("".equals(sexStr) ? 2 : 0);
                    int thirdPartyType = 0;
                    // Maps the requested platform to the server's login type: Sina 2, QQ 3, WeChat
                    // 4. Any other platform leaves 0, so no server login is sent even though 11004
                    // was already posted.
                    switch (platform) {
                        case SINA:
                            thirdPartyType = 2;
                            break;
                        case QQ:
                            thirdPartyType = 3;
                            break;
                        case WEIXIN:
                            thirdPartyType = 4;
                            break;
                    }
                    if (thirdPartyType > 0) {
                        requestLogin(map.get("name"), uid, null, map.get("iconurl"),
                                sex, thirdPartyType);
                    }
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                FileLogger.log("login onBundleUpdateError: " + share_media + ", " + i + ", " + throwable);
                postEmptyMessage(2, 11005);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                FileLogger.log("login onCancel: " + share_media + ", " + i);
                postEmptyMessage(2, 11006);
            }
        });
    }

    /**
     * Runs Xiaomi OAuth and the profile call, then hands the profile to requestLogin as type 5
     * with gender 0. Outcomes on type 2 are 11004 just before the server login starts, or 11005
     * for any failure.
     */
    public void loginWithXiaomi(final Activity activity) {
        // Xiaomi app id placeholder
        final XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize()
                .setAppId(0L)
                .setRedirectUrl("http://oauth.example")
                .setScope(new int[]{1, 3})
                .startGetAccessToken(activity);

        // The futures' getResult calls wait for authorization and the network replies, so the
        // whole exchange runs on a new thread. Result messages are therefore posted from that
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays false on every failure path: an error result, a non-zero code, a missing
                // field or any caught exception. The single 11005 post at the end covers them all.
                boolean success = false;
                try {
                    XiaomiOAuthResults results = future.getResult();
                    if (!results.hasError()) {
                        String accessToken = results.getAccessToken();
                        String macKey = results.getMacKey();
                        String macAlgorithm = results.getMacAlgorithm();
                        XiaomiOAuthFuture<String> response = new XiaomiOAuthorize().callOpenApi(
                                QuavafenApplication.getContext(),
                                0L,
                                "/user/profile", accessToken,
                                macKey, macAlgorithm);
                        String content = response.getResult();
                        AppLog.log(content);
                        try {
                            JSONObject json = new JSONObject(content);
                            if (json.getInt("code") == 0) {
                                JSONObject data = json.getJSONObject("data");
                                if (data != null) {
                                    // getString throws JSONException when a key is missing, so any
                                    // absent profile or icon field abandons the login and ends in
                                    // 11005.
                                    String uid = data.getString("userId");

                                    String name = data.getString("miliaoNick");
                                    String iconUrl = data.getString("miliaoIcon_320");
                                    String icon120 = data.getString("miliaoIcon_120");
                                    String icon90 = data.getString("miliaoIcon_90");
                                    String icon75 = data.getString("miliaoIcon_75");
                                    String icon = data.getString("miliaoIcon");

                                    // fall back to the largest non-empty icon
                                    if (TextUtils.isEmpty(iconUrl)) {
                                        // Example: an empty 320 icon and an empty 120 icon with a
                                        // 90 icon present picks the 90 icon. When every sized icon
                                        // is empty it takes miliaoIcon, even if that is empty too.
                                        iconUrl = !TextUtils.isEmpty(icon120) ? icon120 :
                                                !TextUtils.isEmpty(icon90) ? icon90 :
                                                        !TextUtils.isEmpty(icon75) ? icon75 :
                                                                icon;
                                    }
                                    // Set before requestLogin, so server-side failures are
                                    // reported only on type 1 and do not also trigger 11005 here.
                                    success = true;
                                    postEmptyMessage(2, 11004);
                                    requestLogin(name, uid, null, iconUrl,
                                            0, 5);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e1) {
                } catch (OperationCanceledException e1) {
                } catch (XMAuthericationException e1) {
                }
                if (!success) {
                    postEmptyMessage(2, 11005);
                }
            }
        }).start();
    }

    /**
     * Reads through getToken, so a token saved in an earlier run counts as logged in.
     */
    public boolean isLoggedIn() {
        return getToken() != null && !getToken().isEmpty();
    }

    /**
     * True only when a cached or stored profile has a non-blank mobile number.
     */
    public boolean hasNickname() {
        UserInfo info = getUserInfo();
        if (info != null) {
            String nickname = info.getMobileNum();
            if (nickname != null && !TextUtils.isEmpty(nickname.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts 11009 on type 3, then makes a server request with the current user id, and clears the
     * local session only when that succeeds. Without a profile, getUserInfo().getUserId() throws,
     * and the catch turns that into 11011, the same code used for server and revocation failures.
     */
    public void logout(final Activity activity) {
        postEmptyMessage(3, 11009);
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.log(response);
                // No third-party authorization recorded, so the session is cleared at once, 11010
                // is posted with the token that was in use, and the login-state event is
                // broadcast.
                if (shareMedia == null) {
                    // Read before clearLocalSession, which discards the token.
                    String lastToken = getToken();
                    clearLocalSession();
                    Message msg = new Message();
                    msg.what = 11010;
                    msg.obj = lastToken;
                    postMessage(3, msg);
                    postLoginEvent();
                } else {
                    // deleteOauth is started on the UI thread. The session is cleared and 11010
                    // posted only once revocation completes; an error or cancel leaves the session
                    // intact and posts 11011.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UMShareAPI.get(context).deleteOauth(activity, shareMedia, new UMAuthListener() {
                                @Override
                                public void onStart(SHARE_MEDIA share_media) {

                                }

                                @Override
                                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                                    shareMedia = null;
                                    String lastToken = getToken();
                                    clearLocalSession();
                                    Message msg = new Message();
                                    msg.what = 11010;
                                    msg.obj = lastToken;
                                    postMessage(3, msg);
                                }

                                @Override
                                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                                    postEmptyMessage(3, 11011);
                                }

                                @Override
                                public void onCancel(SHARE_MEDIA share_media, int i) {
                                    postEmptyMessage(3, 11011);
                                }
                            });
                            // Posted right after revocation starts, before its outcome is known.
                            postLoginEvent();
                        }
                    });
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.log(error);
                postEmptyMessage(3, 11011);
            }
        };

        try {
            AccountNetController
                    .getInstance()
                    .fetchUserInfo(getUserInfo().getUserId(),
                            successListener, errorListener);
        } catch (Exception e) {
            e.printStackTrace();
            postEmptyMessage(3, 11011);
        }
    }

    /**
     * Nulls the in-memory token and profile first, which posts 11025 with the old token and then
     * 11024. It then wipes every key in the account_data preferences, including whatever those two
     * calls just wrote.
     */
    private void clearLocalSession() {
        updateToken(null, true);

        setUserInfo(null);

        context.getSharedPreferences("account_data",
                Context.MODE_PRIVATE)
                .edit()
                .clear()
                .commit();
    }

    public void requireLogin(OnAccountAttachListener listener) {
        requireLogin(listener, true);
    }

    /**
     * Remembers the listener for the next successful login, replacing any earlier one, and opens
     * LoginActivity. The new-task flag lets the launch come from the manager's stored context
     * rather than from an Activity.
     */
    public void requireLogin(OnAccountAttachListener listener, boolean showTip) {
        mAttachListener = listener;
        if (showTip) {
            Toast.makeText(context, R.string.account_login_first_tips,
                    Toast.LENGTH_SHORT).show();
        }
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void clearAttachListener() {
        requireLogin(null);
    }

    /**
     * Sends login details to the server and reports on type 1: 11000 at start, 11001 on success
     * with arg1 the login state and arg2 the isfirst flag. 11002 is posted on a rejected state (in
     * arg1), a Volley error (in obj) or an exception while sending.
     */
    public void requestLogin(String nickname, String uid, String gid, String iconurl, int gender, int type) {
        FileLogger.log("requestLogin: " + nickname + ", " + uid + ", " + gid + ", " + iconurl + ", " + gender + ", " + type);

        postEmptyMessage(1, 11000);

        AccountNetController controller = AccountNetController.getInstance();
        try {
            controller.submitLoginInfo(nickname, uid, gid, iconurl, gender, type,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            FileLogger.log("requestLogin onResponse: " + response.optInt("login_state"));
                            int loginState = response.optInt("login_state");
                            // Only login_state 0 counts as success; optInt also yields 0 when the
                            // field is absent.
                            boolean isSuccess = loginState == 0;
                            int isFirst = 0;
                            if (isSuccess) {
                                String token = response.optString("access_token");
                                if (token != null) {
                                    // The token is stored before the profile, so handlers reacting
                                    // to 11024 already get the new token from getToken. The attach
                                    // listener fires only when the response carries a profile.
                                    setToken(token);
                                    JSONObject userInfoJson = response.optJSONObject("userinfo");
                                    if (userInfoJson != null) {
                                        UserInfo userInfo = UserInfoJsonMapper.parseUserInfo(userInfoJson);
                                        setUserInfo(userInfo);
                                        notifyAttachListener();
                                    }
                                    isFirst = response.optInt("isfirst", 0);
                                }

                                Message msg = new Message();
                                msg.what = 11001;
                                msg.arg1 = loginState;
                                msg.arg2 = isFirst;
                                postMessage(1, msg);

                                postLoginEvent();
                            } else {
                                Message msg = new Message();
                                msg.what = 11002;
                                msg.arg1 = loginState;
                                postMessage(1, msg);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            FileLogger.log("requestLogin onErrorResponse: " + error);
                            Message msg = new Message();
                            msg.what = 11002;
                            msg.obj = error;
                            postMessage(1, msg);
                        }
                    });
        } catch (Exception e) {
            FileLogger.log("requestLogin catch: " + e);
            e.printStackTrace();
            postEmptyMessage(1, 11002);
        }
    }

    /**
     * Posted to the main thread, where the listener is read and cleared. It therefore runs at most
     * once per requireLogin, and not at all if cleared before the post runs.
     */
    private void notifyAttachListener() {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAttachListener != null) {
                        mAttachListener.onAccountAttach();
                        mAttachListener = null;
                    }
                }
            });
        }
    }

    public void submitUserInfo(UserInfo originInfo) {
        submitUserInfoWithAvatar(originInfo, null);
    }

    /**
     * Sends the edited profile and reports on type 4. A response carrying both a token and a
     * profile stores them; if either is missing the result is 11013. Without an avatar path,
     * success posts 11012 with the new profile. With one, the file is uploaded first: success
     * posts 11014 then 11012, and upload failure posts 11013 even though the profile was already
     * saved.
     */
    public void submitUserInfoWithAvatar(final UserInfo originInfo, final String avatarPath) {
        AccountNetController controller = AccountNetController.getInstance();
        try {
            controller.updateUserInfo(originInfo,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The null fallback keeps a missing token distinct from an empty one,
                            // so the profile is read only when a token came back.
                            String token = response.optString("access_token", null);
                            UserInfo info = null;
                            if (token != null) {
                                setToken(token);
                                JSONObject userInfoJson = response.optJSONObject("userinfo");
                                if (userInfoJson != null) {
                                    info = UserInfoJsonMapper.parseUserInfo(userInfoJson);
                                    setUserInfo(info);
                                }
                            }

                            if (info == null) {
                                postEmptyMessage(4, 11013);
                            } else {
                                if (info == null || avatarPath == null || TextUtils.isEmpty(avatarPath.trim())) {
                                    Message msg = new Message();
                                    msg.what = 11012;
                                    msg.obj = info;
                                    postMessage(4, msg);
                                } else {
                                    final UserInfo info2 = info;
                                    uploadFiles(new String[]{avatarPath}, new UploadCallback() {
                                        @Override
                                        public void onSuccess(UploadTask task) {
                                            super.onSuccess(task);
                                            AccountManager manager = AccountManager.getInstance();
                                            UserInfo userInfo = manager.getUserInfo();
                                            // The icon becomes the local file path wrapped in the
                                            // image loader's file scheme, not a server URL, and is
                                            // saved through setUserInfo.
                                            userInfo.setIcon(ImageDownloader.Scheme.FILE.wrap(avatarPath));
                                            manager.setUserInfo(userInfo);
                                            postEmptyMessage(4, 11014);
                                            Message msg = new Message();
                                            msg.what = 11012;
                                            msg.obj = info2;
                                            postMessage(4, msg);
                                        }

                                        @Override
                                        public void onFailure(UploadTask task) {
                                            super.onFailure(task);
                                            postEmptyMessage(4, 11013);
                                        }

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            postEmptyMessage(4, 11013);
                                        }
                                    });
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Message msg = new Message();
                            msg.what = 11013;
                            msg.obj = error;
                            postMessage(4, msg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            postEmptyMessage(4, 11013);
        }
    }

    /**
     * Exchanges a code for a session and reports on type 11: 11028 at start, 11029 with the
     * profile when both token and profile are returned, otherwise 11030.
     */
    public void loginByCode(final String code) {
        postEmptyMessage(11, 11028);
        AccountNetController controller = AccountNetController.getInstance();
        try {
            controller.fetchUserData(code,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            String token = response.optString("access_token", null);
                            UserInfo info = null;
                            if (token != null) {
                                setToken(token);
                                JSONObject userInfoJson = response.optJSONObject("userinfo");
                                if (userInfoJson != null) {
                                    info = UserInfoJsonMapper.parseUserInfo(userInfoJson);
                                    setUserInfo(info);
                                }
                            }
                            if (info == null) {
                                postEmptyMessage(11, 11030);
                            } else {
                                Message msg = new Message();
                                msg.what = 11029;
                                msg.obj = info;
                                postMessage(11, msg);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Message msg = new Message();
                            msg.what = 11030;
                            msg.obj = error;
                            postMessage(11, msg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            postEmptyMessage(11, 11030);
        }
    }

    /**
     * Updates one car on the server and reports on type 5. Any successful response posts 11016
     * with the index in arg1. obj holds the returned profile, or null when the response had none,
     * and in that case the cached profile is left alone.
     */
    public void submitCarInfo(final UserCarInfo carInfo, final int index) {
        AccountNetController controller = AccountNetController.getInstance();
        try {
            controller.updateCarInfo(carInfo, index,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONObject userInfoJson = response.optJSONObject("userinfo");
                            UserInfo info = null;
                            if (userInfoJson != null) {
                                info = UserInfoJsonMapper.parseUserInfo(userInfoJson);
                                setUserInfo(info);
                            }
                            Message msg = new Message();
                            msg.what = 11016;
                            msg.arg1 = index;
                            msg.obj = info;
                            postMessage(5, msg);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Message msg = new Message();
                            msg.what = 11017;
                            msg.obj = error;
                            postMessage(5, msg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            postEmptyMessage(5, 11017);
        }
    }

    /**
     * Confirms an SMS code for a phone number and reports on type 7. State 1 also stores the
     * number in the cached profile. 11020 is posted for every server answer with the state in
     * arg1, so handlers tell success apart by arg1; 11021 is posted on error.
     */
    public void verifyAndBindPhone(final String phone, String smscode) {
        AccountNetController controller = AccountNetController.getInstance();
        try {
            controller.verifyPhoneCode(phone, smscode,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            int state = response.optInt("state");
                            if (state == 1) {
                                UserInfo info = getUserInfo();
                                info.setMobileNum(phone);
                                setUserInfo(info);
                            }
                            Message msg = new Message();
                            msg.what = 11020;
                            msg.arg1 = state;
                            postMessage(7, msg);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Message msg = new Message();
                            msg.what = 11021;
                            msg.obj = error;
                            postMessage(7, msg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            postEmptyMessage(7, 11021);
        }
    }

    /**
     * Requests an SMS code and reports on type 10: 11026 with arg1 the server state, arg2 the type
     * passed in and obj the response's "num" string, or 11027 on error.
     */
    public void requestVerifyCode(String phone, final int type) {
        AccountNetController controller = AccountNetController.getInstance();
        try {
            controller.requestSmsCode(phone, type,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            int state = response.optInt("state");
                            String message = response.optString("num");
                            Message msg = new Message();
                            msg.what = 11026;
                            msg.arg1 = state;
                            msg.arg2 = type;
                            msg.obj = message;
                            postMessage(10, msg);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Message msg = new Message();
                            msg.what = 11027;
                            msg.obj = error;
                            postMessage(10, msg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            postEmptyMessage(10, 11027);
        }
    }

    /**
     * Uploads only the avatar file, with no profile request, and reports on type 4: 11014 after
     * the local icon is updated, or 11015 on upload failure or error.
     */
    public void uploadAvatar(final String avatarPath) {
        uploadFiles(new String[]{avatarPath}, new UploadCallback() {
            @Override
            public void onSuccess(UploadTask task) {
                super.onSuccess(task);
                AccountManager manager = AccountManager.getInstance();
                UserInfo userInfo = manager.getUserInfo();
                userInfo.setIcon(ImageDownloader.Scheme.FILE.wrap(avatarPath));
                manager.setUserInfo(userInfo);
                postEmptyMessage(4, 11014);
            }

            @Override
            public void onFailure(UploadTask task) {
                super.onFailure(task);
                postEmptyMessage(4, 11015);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                postEmptyMessage(4, 11015);
            }
        });
    }

    /**
     * Every upload goes to the controller's URL for index 10, with parameters from createParams.
     * The listener receives the outcome.
     */
    public void uploadFiles(String[] files, UploadListener listener) {
        AccountNetController controller = AccountNetController.getInstance();
        FileUploadManager.getInstance(context).upload(files,
                controller.getUrl(10),
                controller.createParams(), listener);
    }

    /**
     * Ignores a null handler. The typed variants below pass a type so the dispatcher can keep the
     * handler under that type.
     */
    public void registerHandler(Handler handler) {
        if (handler != null && dispatcher != null) {
            dispatcher.addHandler(handler);
        }
    }

    public void registerHandlerForType(int type, Handler handler) {
        if (handler != null && dispatcher != null) {
            dispatcher.addHandler(type, handler);
        }
    }

    public void unregisterHandlerForType(int type, Handler handler) {
        if (handler != null && dispatcher != null) {
            dispatcher.removeHandler(type, handler);
        }
    }

    /**
     * Also drops any pending attach listener, so the post-login callback will not run after a
     * screen unregisters.
     */
    public void unregisterHandler(Handler handler) {
        mAttachListener = null;
        if (handler != null && dispatcher != null) {
            dispatcher.removeHandler(handler);
        }
    }

    /**
     * Builds a Message carrying only the what code and dispatches it under the given type; arg1,
     * arg2 and obj keep their defaults.
     */
    public void postEmptyMessage(int type, int what) {
        if (dispatcher != null) {
            Message msg = new Message();
            msg.what = what;
            dispatcher.dispatch(type, msg);
        }
    }

    /**
     * A null message is dropped without dispatch.
     */
    public void postMessage(int type, Message msg) {
        if (msg != null && dispatcher != null) {
            dispatcher.dispatch(type, msg);
        }
    }

    /**
     * Broadcasts event code 2003 on the default EventBus. It is sent after a successful server
     * login and during logout.
     */
    private void postLoginEvent() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new EventCodeHolder(2003, null));
    }

    /**
     * Callback given to requireLogin and called on the main thread after the next login that
     * stores a profile.
     */
    public interface OnAccountAttachListener {
        void onAccountAttach();
    }
}
