/*
 * Settings screen built around a SettingsController singleton. onCreate wires the views, installs
 * cacheHandler on the controller, shows the stored settings and requests a cache measurement. The
 * controller's replies arrive as Handler messages that toggle a loading dialog and refresh the
 * flow-save switch or the cache size text. Test-server builds add debug rows, a hidden entry to
 * ExtendInfoActivity and an HTTP switch. When PlatformUtil.isLetv() is true, a WebView kernel
 * switch creates or deletes a kernel file and restarts the process.
 */
package com.quavafen.setttings;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.carlife.map.offline.MapOfflineActivity;
import com.quavafen.constants.AppConstants;
import com.quavafen.crypto.FileUtils;
import com.quavafen.jump.action.ReactNativeJump;
import com.quavafen.push.PlatformUtil;
import com.quavafen.setttings.model.SettingsState;
import com.quavafen.quavafen.R;
import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.utils.AppUtils;
import com.quavafen.utils.DebugSettings;
import com.quavafen.view.component.CompActionBar;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置主Activity
 * 
 */
public class SettingsActivity extends BaseDialogActivity {

    /**
     * Taken from SettingsController.getInstance with the application context and set to null in
     * onDestroy; the null checks in listeners and the dialog depend on that.
     */
    private SettingsController cacheManager;
    private Handler cacheHandler;
    private View.OnClickListener itemClickListener;
    private OnCheckedChangeListener switchChangeListener;
    private RelativeLayout testItem;
    private RelativeLayout customConfigItem;

    /* begin流量模式 */
    private SettingsState settingsItem;
    private View flowSaveItem;
    private CheckBox flowSaveSwitch;
    /* end流量模式 */
    /* begin清除缓存 */
    private View cleanCacheItem;
    private TextView cacheSizeText;
    /* end清除缓存 */

    /* begin切换腾讯x5内核 */
    private RelativeLayout switchWebviewItem;
    private CheckBox webviewSwitch;

    private RelativeLayout closeHttpsItem;
    private CheckBox closeHttpsSwitch;

    /* end切换腾讯x5内核 */

    // offline map sets
    private View offlineMapItem;

    /**
     * Counts taps on the clean-cache row; only test-server builds use it to open
     * ExtendInfoActivity.
     */
    private int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_main_activity_layout);

        cacheManager = SettingsController.getInstance(getApplicationContext());

        initViews();
        // initViews runs before updateSettingsItem, which needs flowSaveSwitch, and cacheHandler
        // is set on the controller before measureCacheSize is requested.
        createCacheHandler();
        updateSettingsItem(cacheManager.getSettings());
        cacheManager.measureCacheSize();

    }

    /**
     * initialize all things
     */
    private void initViews() {
        CompActionBar compActionBar = (CompActionBar) findViewById(cn.udesk.R.id.title);
        compActionBar.setMenuItemDrawable(0);
        compActionBar.setUpDefaultToBack(this);
        compActionBar.setTitle(getString(R.string.settings_main_title));

        // Both shared listeners are created first so the fields are non-null when handed to the
        // views below.
        createItemClickListener();
        createSwitchListener();

        /* begin流量模式 */
        flowSaveItem = findViewById(R.id.flowSave_item);
        flowSaveItem.setOnClickListener(itemClickListener);

        flowSaveSwitch = (CheckBox) findViewById(R.id.flowSave_changeButton);
        flowSaveSwitch.setOnCheckedChangeListener(switchChangeListener);
        /* end */

        /* begin清除缓存 */
        cleanCacheItem = findViewById(R.id.cleanCache_item);
        cleanCacheItem.setOnClickListener(itemClickListener);
        cacheSizeText = (TextView) findViewById(R.id.cleanCache_itemValue);
        /* end */

        /* begin 地图离线 */
        offlineMapItem = findViewById(R.id.offline_map_item);
        offlineMapItem.setOnClickListener(itemClickListener);
        /* end */

        testItem = (RelativeLayout) findViewById(R.id.settings_test_item);
        customConfigItem = (RelativeLayout) findViewById(R.id.self_defined_config);
        closeHttpsItem = (RelativeLayout) findViewById(R.id.close_https_item);
        // initOptionalViews needs testItem, customConfigItem and closeHttpsItem, which are looked
        // up just above.
        initOptionalViews();
        initWebviewSwitch(this);

    }

    /**
     * 初始化可选项目的View属性
     */
    private void initOptionalViews() {
        // The debug rows, test-server and RN-debug switches and HTTP switch appear only when
        // DebugSettings reports test-server support; otherwise they stay as the layout defines
        // them and closeHttpsSwitch remains null.
        if (DebugSettings.isTestServerSupported()) {
            ViewGroup content = (ViewGroup) findViewById(R.id.setting_content_container);
            DebugSettings.addTestServerSwitch(content, this);
            DebugSettings.addRnDebugSwitch(content, this);
            testItem.setVisibility(View.VISIBLE);
            testItem.setOnClickListener(itemClickListener);

            customConfigItem.setVisibility(View.VISIBLE);
            customConfigItem.setOnClickListener(itemClickListener);

            closeHttpsItem.setVisibility(View.VISIBLE);
            closeHttpsSwitch = (CheckBox) findViewById(R.id.close_https_changeButton);
            bindHttpsSwitch();
        }
        // webviewSwitch is looked up on every device, but it gets a listener only in
        // initWebviewSwitch under the isLetv() check.
        webviewSwitch = (CheckBox) findViewById(R.id.switch_webview_changeButton);
    }

    private void bindHttpsSwitch() {
        // Null unless the test-server rows were set up, so normal builds skip this.
        if (closeHttpsSwitch != null) {
            closeHttpsSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    DebugSettings.setHttpMode(SettingsActivity.this, isChecked);
                }
            });

            // The listener is attached before setChecked, so restoring an enabled state also
            // writes true back through setHttpMode; a disabled state leaves the layout's default
            // check.
            if (DebugSettings.isHttpModeEnabled(this)) {
                closeHttpsSwitch.setChecked(DebugSettings.isHttpModeEnabled(this));
            }
        }
    }

    /**
     * create View.OnClickListener
     * 
     */
    private void createItemClickListener() {
        itemClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.flowSave_item:
                    if (flowSaveSwitch != null) {
                        // Tapping the row toggles the check box, whose listener then saves the new
                        // state.
                        flowSaveSwitch.setChecked(!flowSaveSwitch.isChecked());
                    }
                    break;
                case R.id.cleanCache_item:
                    clickCount++;
                    // The sixth tap (count 6 > 5) in a test-server build resets the count and
                    // opens ExtendInfoActivity; taps 1 to 5 there, and every tap in other builds,
                    // go to the clear-cache branch.
                    if (clickCount > 5 && DebugSettings.isTestServerSupported()) {
                        clickCount = 0;
                        startActivity(new Intent(SettingsActivity.this, ExtendInfoActivity.class));
                    } else if (cacheSizeText.getText() != null && !cacheSizeText.getText()
                            .equals(getResources().getString(R.string.settings_item_cleancache_no_cache))) {
                        // The dialog is offered only when the size text is not the no-cache
                        // string, which updateCacheSize sets when the size is 0.
                        showClearCacheDialog();
                    }
                    break;
                case R.id.offline_map_item:
                    Intent offlineIntent = new Intent(SettingsActivity.this, MapOfflineActivity.class);
                    AppUtils.startActivitySafely(SettingsActivity.this, offlineIntent);
                    break;
                case R.id.settings_test_item:
                    JSONObject json = null;
                    try {
                        // Fixed page description for the developer React Native page, handed to
                        // ReactNativeJump below.
                        json = new JSONObject("{\n" +
                                "        \"pkgName\":\"developer\",\n" +
                                "        \"component\":\"developer\",\n" +
                                "        \"moduleName\":\"index\",\n" +
                                "        \"title\":\"developer\",\n" +
                                "        \"reloadWhenLogin\":0,\n" +
                                "        \"clearTop\":0,\n" +
                                "        \"showTitle\":1,\n" +
                                "        \"extra\":\"附加信息\"\n" +
                                "    }");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ReactNativeJump jump = new ReactNativeJump();
                    jump.jump(SettingsActivity.this, json);
                    break;
                case R.id.self_defined_config:
                    // No break follows, so control continues into the empty default case.
                    new SelfDefineConfigDialog().show(getFragmentManager(), "selfConfig");
                default:
                    break;
                }
            }
        };
    }

    /**
     * create OnCheckedChangeListener
     * 
     */
    private void createSwitchListener() {
        switchChangeListener = new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (buttonView.getId()) {
                case R.id.flowSave_changeButton:
                    // Only applies once settingsItem is loaded. The switch is inverted: checked
                    // means flowSave is false, and the whole SettingsState is written back.
                    if (settingsItem != null && cacheManager != null) {
                        settingsItem.setFlowSave(!isChecked);
                        cacheManager.setSettings(settingsItem);
                    }
                    break;

                default:
                    break;
                }
            }
        };
    }

    /**
     * create handler
     * 
     */
    private void createCacheHandler() {
        cacheHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // destroyed comes from BaseDialogActivity; once it is set, late messages are
                // dropped and no dialog or view is touched.
                if (destroyed) {
                    return;
                }
                switch (msg.what) {
                // Codes 90100, 90200 and 90000 each show the loading dialog. Their partners 90101,
                // 90201 and 90001 hide it and deliver a cache size or a SettingsState.
                case 90100: {
                    showLoadingDialog();
                    break;
                }
                case 90101: {
                    hideLoadingDialog();
                    updateCacheSize(msg);
                    break;
                }
                case 90200: {
                    showLoadingDialog();
                    break;
                }
                case 90201: {
                    hideLoadingDialog();
                    updateCacheSize(msg);
                    break;
                }
                case 90000: {
                    showLoadingDialog();
                    break;
                }
                case 90001: {
                    hideLoadingDialog();
                    SettingsState settings = null;
                    // A missing or mistyped obj passes null to updateSettingsItem, which clears
                    // settingsItem and leaves the switch unchanged.
                    if (msg.obj != null && msg.obj instanceof SettingsState) {
                        settings = (SettingsState) msg.obj;
                    }
                    updateSettingsItem(settings);
                    break;
                }
                default:
                    break;
                }
            }
        };
        cacheManager.setHandler(cacheHandler);
    }

    /**
     * update view
     * 
     * @param currentSettings
     */
    private void updateSettingsItem(SettingsState currentSettings) {
        // The listener is removed while the check state is restored, so showing stored settings
        // does not save them again; e.g. getFlowSave() true shows the switch unchecked.
        settingsItem = currentSettings;

        if (settingsItem != null && flowSaveSwitch != null) {
            flowSaveSwitch.setOnCheckedChangeListener(null);
            flowSaveSwitch.setChecked(!settingsItem.getFlowSave());
            flowSaveSwitch.setOnCheckedChangeListener(switchChangeListener);
        }

    }

    /**
     * update cache size
     * 
     */
    private void updateCacheSize(Message msg) {
        if (cacheSizeText != null) {
            long cacheTotalSize = 0;
            // A missing message or obj counts as 0; any other non-Long obj throws
            // ClassCastException.
            if (msg != null && msg.obj != null) {
                cacheTotalSize = (Long) msg.obj;
            }
            if (cacheTotalSize == 0) {
                cacheSizeText.setText(R.string.settings_item_cleancache_no_cache);
            } else {
                cacheSizeText.setText(FileUtils.formatFileSize(cacheTotalSize));
            }

            // Outside test-server builds a non-zero size is set but hidden, so only the no-cache
            // text is ever visible; test-server builds always show the text.
            if (!DebugSettings.isTestServerSupported() && cacheTotalSize != 0) {
                cacheSizeText.setVisibility(View.INVISIBLE);
            } else {
                cacheSizeText.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * 显示清除缓存对话框
     */
    private void showClearCacheDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.settings_dialog_cleancache_title);
        builder.setMessage(R.string.settings_dialog_cleancache_message);

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cacheManager is null after onDestroy, so a confirm arriving then clears nothing.
                if (cacheManager != null) {
                    cacheManager.clearCache();
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog cacheDialog = builder.create();
        cacheDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After super.onDestroy the controller reference is dropped and
        // SettingsController.releaseInstance is called, so this screen's listeners stop using it.
        cacheManager = null;
        SettingsController.releaseInstance();
    }

    /**
     * 初始化是否切换腾讯webview view
     * 
     * @param context
     */
    private void initWebviewSwitch(Context context) {
        // The WebView kernel row is shown and wired only when PlatformUtil.isLetv() is true;
        // elsewhere it stays as in the layout.
        if (PlatformUtil.isLetv()) {
            switchWebviewItem = (RelativeLayout) findViewById(R.id.switch_webview_item);
            webviewSwitch = (CheckBox) findViewById(R.id.switch_webview_changeButton);
            switchWebviewItem.setVisibility(View.VISIBLE);
            // A present flag file shows the switch unchecked; the check state is set before the
            // listener exists, so no dialog or restart fires here.
            if (DebugSettings.hasFlagFile()) {
                webviewSwitch.setChecked(false);
            } else {
                webviewSwitch.setChecked(true);
            }
            OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {
                final File tencentKernelFile = new File(AppConstants.StoragePaths.TENCENT_KERNEL_FILE_PATH);

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {// 即不使用腾讯x5内核
                        showWebviewWarningDialog();
                    } else {
                        // Re-checking acts only while a flag file exists: it deletes the kernel
                        // file, shows a toast and restarts the app 2000 ms later through the
                        // button's post.
                        if (DebugSettings.hasFlagFile()) {
                            tencentKernelFile.delete();
                            Toast.makeText(QuavafenApplication.getContext(), "正在重启应用...", Toast.LENGTH_SHORT).show();
                            buttonView.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    restartApp(SettingsActivity.this);

                                }
                            }, 2000);

                        }

                    }
                }
            };
            webviewSwitch.setOnCheckedChangeListener(checkedChangeListener);
        }
    }

    /**
     * app重启
     * 
     * @param context
     */
    private void restartApp(Context context) {
        // Schedules a one-shot relaunch of the package's launch activity 1000 ms ahead with
        // AlarmManager, then ends the process with System.exit(0); the alarm must be set before
        // the exit for the app to come back.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent restartIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
        System.exit(0);
    }

    /**
     * 显示使用系统内核的提示框
     */
    private void showWebviewWarningDialog() {
        // Opened when the switch is unchecked; the dialog cannot be cancelled, so the close,
        // confirm and cancel buttons are its only exits.
        final File file = new File(AppConstants.StoragePaths.TENCENT_KERNEL_FILE_PATH);

        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.switch_tencent_webview_warning_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(v).setCancelable(false).create();

        v.findViewById(R.id.iv_switch_webview_close).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (webviewSwitch != null) {
                    // Re-checking runs the listener's checked branch, which restarts the app only
                    // if a flag file exists.
                    webviewSwitch.setChecked(true);
                }
            }
        });

        v.findViewById(R.id.btn_switch_webview_sure).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                try {
                    dialog.dismiss();
                    if (webviewSwitch != null) {
                        // The switch is already unchecked, so this setChecked does not call the
                        // listener again.
                        webviewSwitch.setChecked(false);
                        // If creating the file throws IOException, it is printed and no restart is
                        // scheduled, leaving the switch unchecked.
                        file.createNewFile();
                        Toast.makeText(QuavafenApplication.getContext(), "正在重启应用...", Toast.LENGTH_SHORT).show();
                        v.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                restartApp(SettingsActivity.this);

                            }
                        }, 2000);
                    }

                } catch (IOException e) {
                    e.printStackTrace();

                }

            }
        });
        v.findViewById(R.id.btn_switch_webview_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Same as the close icon, but without the null check on webviewSwitch.
                webviewSwitch.setChecked(true);
            }
        });
        dialog.show();
    }
}
