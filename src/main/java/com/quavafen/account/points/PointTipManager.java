/*
 * Maps tip codes to short reward labels shown in TextViews. On construction the singleton loads
 * its list from the point_tip preference, or from the bundled points_tip.txt asset when that value
 * is empty. Each object in the "points" array becomes a memo and code pair. saveTipConfig replaces
 * the stored JSON and rebuilds the list. showTipFor looks a code up and either shows "+memo" or
 * hides the view. buildTipCode produces code strings from a packet flag and three numbers.
 */
package com.quavafen.account.points;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavafen.crypto.FileUtils;
import com.quavafen.quavafen.application.QuavafenApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointTipManager {
    public static final int TIP_TYPE_1 = 1 << 0;
    public static final int TIP_TYPE_2 = 1 << 1;
    public static final int TIP_TYPE_4 = 1 << 2;
    public static final int TIP_TYPE_5 = 5;
    public static final int TIP_TYPE_6 = 6;


    private static PointTipManager instance;

    private Context context;

    private SharedPreferences prefs;
    private ArrayList<PointTip> tips;

    /**
     * Uses the application context, so the singleton is not tied to any Activity.
     */
    private PointTipManager() {
        context = QuavafenApplication.getContext();
        prefs = context.getSharedPreferences("point_tip", Context.MODE_PRIVATE);
        parseTips();
    }

    public static PointTipManager getInstance() {
        if (instance == null) {
            synchronized (PointTipManager.class) {
                if (instance == null) {
                    instance = new PointTipManager();
                }
            }
        }
        return instance;
    }

    private void parseTips() {
        String jsonString = readTipConfig();
        if (TextUtils.isEmpty(jsonString)) {
            jsonString = FileUtils.readAssetFile(context, "points_tip.txt");
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray array = jsonObject.optJSONArray("points");
            if (array != null) {
                // The list is replaced only when the "points" array is present. On a parse error
                // or a missing key the earlier list stays, and on first construction that leaves
                // tips null.
                tips = new ArrayList<PointTip>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject tipObject = array.optJSONObject(i);
                    // Entries that are not objects are skipped, and optString gives an empty
                    // string for a missing memo or code.
                    if (tipObject != null) {
                        PointTip tip = new PointTip();
                        tip.setMemo(tipObject.optString("memo"));
                        tip.setCode(tipObject.optString("code"));
                        tips.add(tip);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String readTipConfig() {
        return prefs.getString("point_tip", "");
    }

    /**
     * commit runs before parseTips, so the re-parse reads the config just written.
     */
    public void saveTipConfig(String config) {
        prefs.edit().putString("point_tip", config).commit();
        parseTips();
    }

    public void showTipFor(String code, TextView textView) {
        // The first matching code wins. A code that matches no entry hides the view with GONE, so
        // it takes no layout space.
        for (PointTip tip : tips) {
            if (tip.getCode().equals(code)) {
                String text = "+" + tip.getMemo();
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
                return;
            }
        }
        textView.setVisibility(View.GONE);
    }

    /**
     * Writes "1" for a packet or "2" otherwise, then each number padded to two digits. For
     * example, buildTipCode(true, 3, 12, 0) gives "1" + "03" + "12" + "00" = "1031200". Values
     * from 0 to 99 keep the code seven characters long, while values of 100 or more are appended
     * whole.
     */
    public static String buildTipCode(boolean forPacket, int share, int start, int ad) {
        StringBuffer sb = new StringBuffer();
        if (forPacket) {
            sb.append("1");
        } else {
            sb.append("2");
        }
        String split = "";
        if (share < 10) {
            split = "0" + share;
        } else {
            split = String.valueOf(share);
        }
        sb.append(split);
        if (start < 10) {
            split = "0" + start;
        } else {
            split = String.valueOf(start);
        }
        sb.append(split);
        if (ad < 10) {
            split = "0" + ad;
        } else {
            split = String.valueOf(ad);
        }
        sb.append(split);
        return sb.toString();
    }


}
