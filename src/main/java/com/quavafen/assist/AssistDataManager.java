/*
 * Keeps the assist feature's data in one process-wide object: phone-book entries keyed by service
 * type, the default car, the last known location and the accident numbers for each city.
 * Phone-book reads and writes branch on AccountManager's login state. When logged in, they work on
 * the account's UserInfo and call submitUserInfo; otherwise they use a private SharedPreferences
 * file that holds one JSON string per key. The car is always saved locally, but it is read from
 * the account when logged in. syncDefaultPhoneBooks links the two stores by copying locally saved
 * phone books of types 18 and 11, and the local car, into the account. The location is kept only
 * in memory.
 */
package com.quavafen.assist;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.Pair;

import com.quavafen.account.bean.UserCarInfo;
import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.bean.UserInfoJsonMapper;
import com.quavafen.account.net.AccountManager;
import com.quavafen.assist.phonebook.PhoneBookInfo;
import com.quavafen.crypto.FileUtils;
import com.quavafen.location.locator.LocationInfo;
import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssistDataManager {
    /**
     * One preferences file holds both the phone books, each under String.valueOf(type) such as
     * "18", and the car under CAR_INFO_KEY.
     */
    private static final String PREFS_NAME = "assist_local_data";
    private static final String CAR_INFO_KEY = "local_carinfo";

    private static AssistDataManager sInstance;
    private Context context;
    /**
     * Kept only in memory, so it is lost on reset() or when the process ends.
     */
    private LocationInfo location;

    private AssistDataManager() {
        // Holds the application context, so the singleton does not keep any activity alive.
        context = QuavafenApplication.getContext();
    }

    /**
     * Double-checked creation under the class lock; the object is built on the first call.
     */
    public static AssistDataManager getInstance() {
        if (sInstance == null) {
            synchronized (AssistDataManager.class) {
                if (sInstance  == null) {
                    sInstance = new AssistDataManager();
                }
            }
        }
        return  sInstance;
    }

    /**
     * When logged in, the first account entry with the same serviceType is updated in place
     * through copyFrom; if there is none, the entry is appended, and a missing list is replaced by
     * a new one-item list. The result is then stored and submitted. When logged out, the entry is
     * written as JSON under its type, and commit writes it synchronously.
     */
    public void savePhoneBook(PhoneBookInfo phoneBook, int type) {
        // 如果已经登录成功, 则保存到账户中
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.isLoggedIn()) {
            UserInfo userInfo = accountManager.getUserInfo();
            ArrayList<PhoneBookInfo> phoneList = userInfo.getPhoneBookList();

            if (phoneList != null) {
                PhoneBookInfo localBook = null;
                for (PhoneBookInfo phone : phoneList) {
                    if (phone.serviceType == type) {
                        localBook = phone;
                        break;
                    }
                }

                // 如果存在则修改, 否则添加
                if (localBook != null) {
                    localBook.copyFrom(phoneBook);
                } else {
                    phoneList.add(phoneBook);
                }

            } else {
                ArrayList<PhoneBookInfo> list = new ArrayList<PhoneBookInfo>();
                list.add(phoneBook);
                userInfo.setPhoneBookList(list);
            }

            // 更新内存值
            accountManager.setUserInfo(userInfo);
            // 提交用户信息
            accountManager.submitUserInfo(userInfo);
        } else {
            // 如果未登录成功, 则保存到本地
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String key = String.valueOf(type);

            preferences.edit().putString(key, phoneBook.toJson().toString()).commit();
        }
    }

    /**
     * When logged in with a phone-book list, only that list is searched, and the first match or
     * null is returned. The local store is used only when logged out or when the account has no
     * list at all.
     */
    public PhoneBookInfo getPhoneBook(int type) {
        // 如果已经登录成功, 则从账户中取
        AccountManager am = AccountManager.getInstance();
        boolean logged = am.isLoggedIn();
        if (logged) {
            UserInfo info = am.getUserInfo();
            ArrayList<PhoneBookInfo> phoneList = info.getPhoneBookList();
            if (phoneList != null) {
                PhoneBookInfo localBook = null;
                for (PhoneBookInfo phone : phoneList) {
                    if (phone.serviceType == type) {
                        localBook = phone;
                        return localBook;
                    }
                }
                return null;
            } else {
                return loadLocalPhoneBook(type);
            }

        } else {

            // 如果未登录成功, 则从本地取
            return loadLocalPhoneBook(type);
        }
    }

    /**
     * Always writes to the local preferences, even when logged in; syncDefaultPhoneBooks later
     * pushes this value to the account.
     */
    public void saveCarInfo(UserCarInfo info) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(CAR_INFO_KEY, UserInfoJsonMapper.carInfoToJson(info).toString()).commit();
    }

    private UserCarInfo loadLocalCarInfo() {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With no saved car, the empty default makes the JSONObject constructor throw, and the
        // method returns null.
        String json = preferences.getString(CAR_INFO_KEY, "");
        UserCarInfo carInfo = null;

        try {
            JSONObject jsonObject = new JSONObject(json);
            carInfo = UserInfoJsonMapper.parseCarInfo(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return carInfo;
    }

    public UserCarInfo getCarInfo() {
        // 如果已经登录成功, 则从账户中取
        AccountManager am = AccountManager.getInstance();
        boolean logged = am.isLoggedIn();
        if (logged) {
            // When logged in, the account's default car is used and the local copy is ignored.
            return am.getUserInfo().getDefaultCar();
        }

        return loadLocalCarInfo();
    }

    // 加载本地保存的电话本
    private PhoneBookInfo loadLocalPhoneBook(int type) {
        String key = String.valueOf(type);
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = preferences.getString(key, "");

        // An empty string means nothing was saved for this type; a stored string that fails to
        // parse also gives null.
        if (!json.isEmpty()) {
            PhoneBookInfo info = new PhoneBookInfo();
            try {
                JSONObject jsonObject = new JSONObject(json);
                info.parseJson(jsonObject);
                return info;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Does nothing when logged out. Account entries win: a local phone book is added only when the
     * account has no entry of its type. For example, if the account holds type 18 and both 18 and
     * 11 exist locally, only 11 is appended and then submitted. The local car is submitted
     * whenever the account has no default car.
     */
    public void syncDefaultPhoneBooks() {
        // 如果已经登录成功, 则保存到账户中
        AccountManager accountManager = AccountManager.getInstance();
        boolean isLoggedIn = accountManager.isLoggedIn();

        if (isLoggedIn) {
            UserInfo userInfo = accountManager.getUserInfo();
            ArrayList<PhoneBookInfo> phoneList = userInfo.getPhoneBookList();

            PhoneBookInfo phoneBook18 = loadLocalPhoneBook(18);
            PhoneBookInfo phoneBook11 = loadLocalPhoneBook(11);

            if (phoneList == null) {
                phoneList = new ArrayList<PhoneBookInfo>();
            }

            // Set only when something is appended, so an account that already has both types is
            // not resubmitted.
            boolean needsSubmitUserInfo = false;
            boolean inList18 = false;
            boolean inList11 = false;

            for (PhoneBookInfo info : phoneList) {
                if (info.serviceType == 18) {
                    inList18 = true;
                } else if (info.serviceType == 11) {
                    inList11 = true;
                }
            }

            if (phoneBook18 != null) {
                if (!inList18) {
                    phoneList.add(phoneBook18);
                    needsSubmitUserInfo = true;
                }
            }

            if (phoneBook11 != null) {
                if (!inList11) {
                    phoneList.add(phoneBook11);
                    needsSubmitUserInfo = true;
                }
            }

            // 默认车辆信息
            UserCarInfo defaultCarInfo = loadLocalCarInfo();
            if (userInfo.getDefaultCar() == null) {
                accountManager.submitCarInfo(defaultCarInfo, 1);
            }

            if (needsSubmitUserInfo) {
                // Needed because phoneList may be the new list created above, which UserInfo does
                // not hold yet.
                userInfo.setPhoneBookList(phoneList);
                accountManager.setUserInfo(userInfo);
                accountManager.submitUserInfo(userInfo);
            }
        }
    }

    /**
     * Matches the first two characters of the city code against "id" in the bundled
     * assist_teldata.txt. For example, code "4403" looks up id "44". Returns (accidenttel,
     * highspeedtel), or ("110", "110") when nothing matches, the city has no code yet (a city not
     * located or chosen) or the file fails to parse.
     */
    public Pair<String, String> getAccidentPhones(String city) {
        String teldata = FileUtils.readAssetFile(context, "assist_teldata.txt");
        // Codes that are null or shorter than two characters give a null id.
        String cityId = city != null && city.length() >= 2 ? city.substring(0, 2) : null;

        // 获取读取到的城市交警队信息
        try {
            JSONArray jsonArray = new JSONArray(teldata);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                if (obj.opt("id").equals(cityId)) {
                    String hghspeed = StringUtils.normalize(obj
                            .optString("highspeedtel"));
                    String accident = StringUtils.normalize(obj.optString("accidenttel"));
                    return new Pair<String, String>(accident, hghspeed);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Pair<String, String>("110", "110");
    }

    public void setLocation(LocationInfo info) {
        this.location = info;
    }

    public LocationInfo getLocation() {
        return location;
    }

    /**
     * Drops the singleton, so the next getInstance builds a fresh one with no location.
     */
    public static void reset() {
        if (sInstance != null) {
            sInstance = null;
        }
    }
}
