/*
 * Turns response-type-0 pushes into badges on the main tab bar. Operate 1 builds a BadgeInfo
 * straight from operateParams and adds it at once. Operate 11 names a tab by id; its badge is
 * added only after the cached tab list loads and a tab with that key is found, and the badge takes
 * that tab's action and value. In both cases any pop image is prefetched into the disk cache and
 * UPDATE_BADGE_ACTION is broadcast locally. It is the last link of StrategyFactory's main chain.
 */
package com.quavafen.push.strategy;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.carlife.badge.BadgeInfo;
import com.quavafen.carlife.badge.BadgeManager;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.quavafen.MainTabManager;
import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.quavafen.theme.ThemeConfig;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBadgeStrategy extends BaseMessageHandler {

    /**
     * Action of the local broadcast sent after each badge is added. Only receivers registered
     * through LocalBroadcastManager see it.
     */
    public static final String UPDATE_BADGE_ACTION = "update_badge_action";
    
    public UpdateBadgeStrategy(Context context) {
        super(context);
    }

    @Override
    public boolean handle(MessageInfo info) {
        boolean handled = false;
        
        if (info != null) {
            int responseType = info.getResponseType();
            if (responseType == 0) {
                
                BadgeInfo badgeInfo = null;
                // Stays -1 for operate 1, which sends updateBadge down its direct branch. Operate
                // 11 replaces it with the target tab key.
                int tabId = -1;
                try {
                    JSONObject jsonObj = new JSONObject(info.getResponseParams());
                    int operate = jsonObj.optInt("operate", -1);
                    JSONObject jsOperateParams = jsonObj.optJSONObject("operateParams");
                    if(operate == 1){
                        //默认全部都是针对首页tab的图标显示
                        badgeInfo = new BadgeInfo().fromJson(jsOperateParams);
                    } else if(operate == 11){
                        tabId = jsOperateParams.optInt("tabid");
                        // Ids of 1000 or more are offset by 1000, so tabid 1003 and tabid 3 both
                        // select tab key 3.
                        if(tabId >= 1000){
                            tabId = tabId - 1000;
                        }
                        // The tab key is written into the params as "action", with a fixed
                        // "value", before parsing, so BadgeInfo.fromJson sees them. updateBadge
                        // later overwrites both with the matching tab's own action and value.
                        jsOperateParams.put("value", "tab_test");
                        jsOperateParams.put("action", tabId);
                        Log.i("TAG_DEBUG_POP_IMAGE","handleActionMySelf : json = "+ jsOperateParams.toString());
                        badgeInfo = new BadgeInfo().fromJson(jsOperateParams);
                        Log.i("TAG_DEBUG_POP_IMAGE","handleActionMySelf : getPopImageUrl = "+ badgeInfo.getPopImageUrl());
                    }
                } catch (JSONException e2) {
                    // A JSONException leaves badgeInfo null, so the message is reported unhandled.
                    e2.printStackTrace();
                }
                
                // handled becomes true as soon as a badge is built. This holds even for operate
                // 11, where the tab lookup finishes later and may add nothing.
                if (badgeInfo != null) {
                    updateBadge(badgeInfo,tabId);
                    handled = true;
                }
            }
        }
        return handled;
    }

    private void updateBadge(final BadgeInfo badgeInfo,final int action) {
        // A negative action needs no tab lookup. The badge is added, its pop image prefetched and
        // the broadcast sent synchronously.
        if (action < 0) {
            BadgeManager.getInstance().addBadge(BadgeManager.BadgeType.MAIN_TAB, badgeInfo);
            if (badgeInfo.hasPopImage()) {
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
                // With a null listener the image is only loaded into the cache; nothing displays
                // it here.
                ImageLoader.getInstance().loadImage(badgeInfo.getPopImageUrl(),options,null);
            }
            LocalBroadcastManager.getInstance(QuavafenApplication.getContext()).
            sendBroadcast(new Intent(UPDATE_BADGE_ACTION));
            return;
        }
        // The tab list loads asynchronously. If the list is null or no tab's key equals action, no
        // badge is added and nothing is broadcast. Load errors are ignored.
        MainTabManager.getInstance().loadCachedTabs(new MainTabManager.MainTabCallback() {
            
            @Override
            public void onTabsLoaded(ArrayList<ServiceItemInfo> tabsInfo, ThemeConfig theme) {
                if(tabsInfo != null){
                    if(action >= 0) {
                        for (ServiceItemInfo info : tabsInfo) {
                            Log.i("TAG_DEBUG_POP_IMAGE","name = "+ info.getName());
                            Log.i("TAG_DEBUG_POP_IMAGE","getAction = "+ info.getAction());
                            Log.i("TAG_DEBUG_POP_IMAGE","getValue = "+ info.getValue());
                            // Only the first tab with a matching key is used; break ends the loop
                            // after it.
                            if(info.getKey() == action) {
                                Log.i("TAG_DEBUG_POP_IMAGE","name = getKey tab");
                                badgeInfo.setAction(info.getAction());
                                badgeInfo.setValue(info.getValue());
                                BadgeManager.getInstance().addBadge(BadgeManager.BadgeType.MAIN_TAB, badgeInfo);
                                if (badgeInfo.hasPopImage()) {
                                    Log.i("TAG_DEBUG_POP_IMAGE","updateBadge hasPopImg");
                                    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
                                    ImageLoader.getInstance().loadImage(badgeInfo.getPopImageUrl(),options,null);
                                }
                                LocalBroadcastManager.getInstance(QuavafenApplication.getContext()).
                                sendBroadcast(new Intent(UPDATE_BADGE_ACTION));
                                break;
                            }
                        }                        
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
    }

}
