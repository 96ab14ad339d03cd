/*
 * Singleton that holds one service entry parsed from JSON and draws it into a container view the
 * caller supplies. loadFromJson parses the item, then refreshView fills in the icons, title colour
 * and click handling, and updateVisibility shows or hides the container. The container is visible
 * only when an item exists and it is both shown and enabled. Both view updates are posted to the
 * UI thread. release clears the container and item and drops the instance.
 */
package com.quavafen.headline;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.bridge.UiThreadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.carlife.badge.BadgeManager;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.carlife.net.JsonParser;
import com.quavafen.quavafen.R;
import com.quavafen.quavafen.theme.ThemeConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceEntryManager {

	private static ServiceEntryManager instance;

	public static ServiceEntryManager getInstance() {
		if (instance == null) {
			instance = new ServiceEntryManager();
		}
		return instance;
	}

	private ThemeConfig style;
	
	/**
	 * Every icon load shows the default icon while loading, on failure and for an empty URL, and
	 * caches in memory and on disk.
	 */
	private DisplayImageOptions mDisplayIconOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
            .showImageOnFail(R.drawable.default_icon).showImageForEmptyUri(R.drawable.default_icon)
            .showImageOnLoading(R.drawable.default_icon).build();
	
	private ViewGroup container;
	private ServiceItemInfo serviceItem;
	private boolean enabled = true;
	private boolean shown = false;
	private OnEntryClickListener clickListener;
	
	private ServiceEntryManager() {
	}

	public void loadFromJson(String json) {
		// An empty string leaves the previous item and the views as they were.
		if (!TextUtils.isEmpty(json)) {
			serviceItem = parseItem(json);
			refreshView();
			updateVisibility();
		}
	}
	
    private ServiceItemInfo parseItem(String json) {
        ServiceItemInfo item = null;

        if (!TextUtils.isEmpty(json)) {
            try {
                item = new ServiceItemInfo();
                JSONObject jsonObject = new JSONObject(json);
                item.setAction(jsonObject.optInt("action"));
                item.setIcon(jsonObject.optString("icon"));
                item.setAf_icon(jsonObject.optString("af_icon"));
                item.setName(jsonObject.optString("name"));
                String value = jsonObject.optString("value");
                item.setValue(value);
                item.setId(jsonObject.optLong("id"));
                // must_login counts as true only for the value 1; a missing field reads as 0, so
                // false.
                item.setMustLogin(jsonObject.optInt("must_login") == 1);
                item.setAnimate_img(jsonObject.optString("animate_img", null));
                item.setTouch_action(jsonObject.optString("touch_action"));
                item.setShow_animation(jsonObject.optInt("show_animation"));
                item.setAnimate_click_mode(jsonObject.optInt("animate_click_mode"));
                item.setNewuser_animation(jsonObject.optInt("newuser_animation"));
                item.setSecondary_tab_list(JsonParser.parseServiceItems(jsonObject.optJSONArray("secondary_tab_list")));
                // Badges from secondary_tab_list are merged before value is parsed, so they are
                // kept even when the parse below fails and the item comes back null.
                BadgeManager.getInstance().mergeBadges(BadgeManager.BadgeType.MAIN_TAB, JsonParser.parseBadgeItems(jsonObject.optJSONArray("secondary_tab_list")));

                // value must itself be a JSON object. When it is missing, optString gives an empty
                // string, which JSONObject rejects, so the whole item becomes null.
                JSONObject valueObject = new JSONObject(value);
                String launch = valueObject.optString("launch");
                if ("launch_main_tab".equals(launch)) {
                    JSONObject launchParamObject = valueObject.optJSONObject("launchParams");
                    if (launchParamObject != null) {
                        // key defaults to -1 when launchParams has no key; key and size are set
                        // only for the launch_main_tab launch.
                        item.setKey(launchParamObject.optInt("key", -1));
                        item.setSize(launchParamObject.optString("size"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                item = null;
            }
        }

        return item;
    }
    
    public OnEntryClickListener getClickListener() {
		return this.clickListener;
	}
    
	public void setClickListener(OnEntryClickListener listener) {
		this.clickListener = listener;
	}
	
	/**
	 * 子容器是否可见
	 */
	public boolean isShown() {
		return shown;
	}
	
	/**
	 * 设置子容器是否可见
	 */
	public void setShown(boolean shown) {
		if (this.shown != shown) {
			updateVisibility();
		}
		this.shown = shown;
	}
    
    public ServiceItemInfo getServiceItem() {
		return this.serviceItem;
	}
    
    public ViewGroup getContainer() {
    	return this.container;
    }
    
    public void setContainer(ViewGroup container) {
		this.container = container;
	}
    
	public void refreshView() {
		UiThreadUtil.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Both fields are read when the runnable runs, not when it is posted, so a
				// container set in between is still used.
				if (container != null && serviceItem != null) {
					ImageView icon = (ImageView)container.findViewById(cn.udesk.R.id.icon);
					ImageView afIcon = (ImageView)container.findViewById(R.id.icon_af);
					ImageLoader.getInstance().displayImage(serviceItem.getIcon(), icon, mDisplayIconOptions);
					ImageLoader.getInstance().displayImage(serviceItem.getAf_icon(), afIcon, mDisplayIconOptions);
					
					TextView title = (TextView)container.findViewById(cn.udesk.R.id.title);
					if (style != null) {
						title.setTextColor(Color.parseColor(style.getPrimaryColor()));
					}
					title.setText(serviceItem.getName());
					
					container.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The listener is read at click time, so a setClickListener call made
							// after refreshView still takes effect.
							if (clickListener != null) {
								clickListener.onEntryClick();
							}
						}
					});
				}
			}
		});
	}
	
	private void updateVisibility() {
		UiThreadUtil.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (container != null) {
					// Example: with an item loaded, shown true and enabled false, the result is
					// GONE; with all three true it is VISIBLE. Without a container nothing
					// changes.
					container.setVisibility((serviceItem != null && shown && enabled) ? View.VISIBLE : View.GONE);
				}
			}
		});
	}
	
	/**
	 * 是否允许显示
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * 设置子容器是否允许显示
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		updateVisibility();
	}
	
	public ThemeConfig getStyle() {
		return style;
	}

	public void setStyle(ThemeConfig style) {
		this.style = style;
	}

	public interface OnEntryClickListener {
		public void onEntryClick();
	}

	private void reset(){
		container = null;
		serviceItem = null;
	}
	
	public static void release() {
		if(instance!=null){
			instance.reset();
			instance = null;
		}
	}
}
