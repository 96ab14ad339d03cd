package com.quavafen.reactnative;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.quavafen.base.activity.BaseActivity;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.fragment.ReactNativeFragment;
import com.quavafen.reactnative.rn.RnViewRegistry;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An RN page as a screen (launch_vc_reactnative, ReactNativeJump): hosts a ReactNativeFragment
 * shown as an activity, with the extras component, pkgName, extra, moduleName, title and showTitle
 * as its launch params. With takeOverBackPressed the back key goes to the RN page first, as on
 * MainActivity's RN tabs; the screen closes unless the page reports it used the key.
 */
public class ReactNativeActivity extends BaseActivity {

    /**
     * Request code of the image review XmBridge.reviewImage opens.
     */
    private static final int REQUEST_REVIEW_IMAGE = 105;

    private ReactNativeFragment fragment;
    private boolean takeOverBackPressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        takeOverBackPressed = intent.getBooleanExtra("takeOverBackPressed", false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = (ReactNativeFragment) fragmentManager.findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = ReactNativeFragment.newInstance(buildServiceItem(intent), 0, false);
            fragmentManager.beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /**
     * The fragment reads its page from the item's value: {"launchParams": {...}}.
     */
    private ServiceItemInfo buildServiceItem(Intent intent) {
        JSONObject value = new JSONObject();
        try {
            JSONObject launchParams = new JSONObject();
            launchParams.put("component", intent.getStringExtra("component"));
            launchParams.put("pkgName", intent.getStringExtra("pkgName"));
            launchParams.put("extra", intent.getStringExtra("extra"));
            launchParams.put("moduleName", intent.getStringExtra("moduleName"));
            launchParams.put("title", intent.getStringExtra("title"));
            launchParams.put("showTitle", intent.getStringExtra("showTitle"));
            value.put("launchParams", launchParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServiceItemInfo item = new ServiceItemInfo();
        item.setValue(value.toString());
        return item;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fragment != null) {
            fragment.onPageShow();
        }
    }

    @Override
    protected void onPause() {
        if (fragment != null) {
            fragment.onPageHide();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (takeOverBackPressed && fragment != null && fragment.isFullscreen()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Results of the screens the RN page opened go back to it through the callback it left in
     * RnViewRegistry: chosen images as {"selected_images":[{"path"}],"edit_type"}, images removed
     * in the review as {"removed_images":[{"path"}],"edit_type"}.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        handOnResult(requestCode, data);
    }

    /** Hands a result on to the RN page's callback (also for RN tabs of MainActivity). */
    public static void handOnResult(int requestCode, Intent data) {
        RnCallback callback = RnViewRegistry.getInstance().getCallback();
        if (callback == null) {
            return;
        }
        if (data == null || data.getExtras() == null) {
            callback.handleString("canceled");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            if (data.hasExtra("key_select_image_paths")) {
                json.put("selected_images", toPathArray(data.getStringArrayListExtra("key_select_image_paths")));
                json.put("edit_type", data.getIntExtra("key_edit_type", 0));
            } else if (requestCode == REQUEST_REVIEW_IMAGE) {
                json.put("removed_images", toPathArray(data.getExtras().getStringArrayList("deleteIconPaths")));
                json.put("edit_type", data.getExtras().getInt("type"));
            } else {
                return;
            }
            callback.handleJson(json);
        } catch (JSONException e) {
            callback.handleString(e.getMessage());
        }
    }

    private static JSONArray toPathArray(ArrayList<String> paths) throws JSONException {
        JSONArray array = new JSONArray();
        if (paths != null) {
            for (String path : paths) {
                JSONObject item = new JSONObject();
                item.put("path", path);
                array.put(item);
            }
        }
        return array;
    }
}
