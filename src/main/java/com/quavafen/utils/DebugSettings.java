/*
 * Builds debug toggles for a settings screen and answers debug queries from flag files on storage.
 * addTestServerSwitch and addRnDebugSwitch each get a checkbox row and a divider from
 * createSwitchRow, which checks the box when that mode's flag file exists. Toggling a box creates
 * or deletes the file, then schedules a relaunch through AlarmManager and ends the process.
 * isTestServerOn, isRnDebugOn and hasFlagFile read those files back, and isRnDebugOn also needs
 * the static rnDebugEnabled flag that the switch sets. The HTTP mode value is written and read
 * through PreferencesHelper under a fixed file name and key.
 */
package com.quavafen.utils;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavafen.crypto.FileUtils;
import com.quavafen.constants.AppConstants;
import com.quavafen.quavafen.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Debug settings.
 */
public class DebugSettings {
    private static final boolean DEBUG_ENABLED = false;

    /**
     * Map keys for the two views createSwitchRow returns: the divider line and the switch row.
     */
    private static final String LINE_KEY = "line";
    private static final String ROW_KEY = "rl";

    /**
     * Mode codes given to createSwitchRow to pick which flag file decides the checkbox's starting
     * state.
     */
    private static final int MODE_TEST_SERVER = 2;
    private static final int MODE_DEBUG = 1;
    private static final String HTTP_MODE_PREFS_FILE = "http_mode_file_name";
    private static final String HTTP_MODE_KEY = "http_mode";

    /**
     * The lifecycle and tool hooks below have empty bodies, so calling them has no effect.
     */
    public static void onAppStart() {
    }

    public static void onAppResume() {
    }

    public static void onAppStop() {
    }

    public static void setDebugTag(String TAG) {
    }

    public static void initDebugTools(Application app) {
    }

    private static boolean rnDebugEnabled = false; // ReactNative调试需要

    /**
     * Returns false, so isTestServerOn is false whatever files exist.
     */
    public static boolean isTestServerSupported() {
        return false;
    }

    public static boolean isTestServerOn() {
        return isTestServerSupported()
                && FileUtils.exists(AppConstants.StoragePaths.TEST_FILE_PATH);
    }

    public static void addTestServerSwitch(ViewGroup root, final Context context) {
        final File flagFile = new File(AppConstants.StoragePaths.TEST_FILE_PATH);
        HashMap<String, View> views = createSwitchRow(context, "使用测试服务器", new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    try {
                        flagFile.createNewFile();
                    } catch (IOException e) {
                        // setChecked(false) changes the box, so this listener runs again through
                        // the unchecked branch before the toast below is shown.
                        buttonView.setChecked(false);
                        Toast.makeText(context, "切换测试服务器失败，请尝试手动创建文件切换", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    flagFile.delete();
                }
                Toast.makeText(context, "正在切换服务器...", Toast.LENGTH_SHORT).show();
                // The 2000 ms delay leaves the toast on screen; then an alarm fires the app's
                // launch intent one second later and System.exit(0) ends the process, so the app
                // starts again and reads the flag file afresh.
                buttonView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        PendingIntent restartPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
                                intent, PendingIntent.FLAG_ONE_SHOT);
                        AlarmManager mgr = (AlarmManager) context.getSystemService (Context.ALARM_SERVICE);
                        // AlarmManager.RTC does not wake a sleeping device, and FLAG_ONE_SHOT lets
                        // the pending intent be used only once.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartPendingIntent);
                        System.exit(0);
                    }
                }, 2000);
            }
        }, MODE_TEST_SERVER);
        // The divider goes in first, full width and 1 pixel high, then the row, so each switch
        // sits below its own line.
        root.addView(views.get(LINE_KEY), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                1));
        root.addView(views.get(ROW_KEY));
    }

    public static void addRnDebugSwitch(ViewGroup root, final Context context) {
        final File flagFile = new File(AppConstants.StoragePaths.RN_FILE_PATH);
        HashMap<String, View> views = createSwitchRow(context, "打开ReactNaitve开发者模式", new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    try {
                        flagFile.createNewFile();
                    } catch (IOException e) {
                        buttonView.setChecked(false);
                        e.printStackTrace();
                    }
                    rnDebugEnabled = true;
                } else {
                    flagFile.delete();
                    rnDebugEnabled = false;
                }
                Toast.makeText(context, "正在切换RnDebug模式...", Toast.LENGTH_SHORT).show();
                // Same delayed relaunch as the test-server switch: alarm one second out, then the
                // process ends.
                buttonView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        PendingIntent restartPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
                                intent, PendingIntent.FLAG_ONE_SHOT);
                        AlarmManager mgr = (AlarmManager) context.getSystemService (Context.ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartPendingIntent);
                        System.exit(0);
                    }
                }, 2000);
            }
        }, MODE_DEBUG);
        root.addView(views.get(LINE_KEY), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                1));
        root.addView(views.get(ROW_KEY));
    }

    public static HashMap<String, View> createSwitchRow(Context context, String title, CompoundButton.OnCheckedChangeListener listener, int mode) {
        CheckBox checkBox = new CheckBox(context);

        checkBox.setButtonDrawable(R.drawable.settings_switch_selector);
        // A mode other than the two constants leaves file null, so the box starts unchecked.
        File file = null;
        if (mode == MODE_TEST_SERVER) {
            file = new File(AppConstants.StoragePaths.TEST_FILE_PATH);
        } else if (mode == MODE_DEBUG) {
            file = new File(AppConstants.StoragePaths.RN_FILE_PATH);
        }
        if (file != null && file.exists()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        // The listener is attached only after the initial setChecked, so setting the state from
        // the file does not fire a toggle and a restart.
        checkBox.setOnCheckedChangeListener(listener);

        // The row gets horizontal padding and a fixed height from resources; the checkbox is
        // pinned to the right and the title to the left, both centered vertically.
        RelativeLayout rl = new RelativeLayout(context);
        rl.setPadding(context.getResources().getDimensionPixelSize(R.dimen.settings_item_common_padding_left_right),
                0,
                context.getResources().getDimensionPixelSize(R.dimen.settings_item_common_padding_left_right),
                0);
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.settings_item_height)));
        RelativeLayout.LayoutParams checkBoxLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        checkBoxLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        checkBoxLP.addRule(RelativeLayout.CENTER_VERTICAL);
        rl.addView(checkBox, checkBoxLP);

        TextView titleTxt = new TextView(context);
        titleTxt.setText(title);
        titleTxt.setTextColor(context.getResources().getColor(R.color.title_text_color));
        titleTxt.setTextSize(16);
        RelativeLayout.LayoutParams txtLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        txtLP.addRule(RelativeLayout.CENTER_VERTICAL);
        rl.addView(titleTxt, txtLP);

        // The divider has only a background color; its size comes from the layout params the
        // caller passes to addView.
        ImageView line = new ImageView(context);
        line.setBackgroundColor(context.getResources().getColor(R.color.edit_seperate_line));

        HashMap<String, View> views = new HashMap<>();
        views.put(LINE_KEY, line);
        views.put(ROW_KEY, rl);
        return views;
    }

    /**
     * True only when both the static flag, which only the switch listener sets, and the RN flag
     * file are present.
     */
    public static boolean isRnDebugOn() {
        if (rnDebugEnabled && FileUtils.exists(AppConstants.StoragePaths.RN_FILE_PATH)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false whatever is stored; the value written by setHttpMode is read only by
     * getHttpMode.
     */
    public static boolean isHttpModeEnabled(Context context) {
        return false;
    }

    public static void setHttpMode(Context context, boolean isHttpMode) {
        PreferencesHelper.getInstance().putBoolean(context, HTTP_MODE_PREFS_FILE,
                HTTP_MODE_KEY, isHttpMode);
    }

    private static boolean getHttpMode(Context context) {
        return PreferencesHelper.getInstance().getBoolean2(context, HTTP_MODE_PREFS_FILE, HTTP_MODE_KEY);
    }

    /**
     * Reports whether the file at the kernel flag path in AppConstants.StoragePaths exists;
     * nothing in this class creates that file.
     */
    public static boolean hasFlagFile(){
        File flagFile = new File(AppConstants.StoragePaths.TENCENT_KERNEL_FILE_PATH);
        if(flagFile.exists()){
            return true;
        }else {
            return false;
        }
    }
}
