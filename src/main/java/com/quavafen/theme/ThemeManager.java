/*
 * Holds theme settings sent by a server as one JSON object, keeps them in shared preferences so
 * they survive restarts, and applies them to views as colors, backgrounds and tinted images. While
 * caching is enabled, each view it styles is recorded by id: background views in viewsById, with
 * their theme key in the view tag, and action bars and tinted images in pendingViewsById.
 * refresh() fetches the theme. If the server returns a different theme, the recorded views are
 * styled again on the main thread, then both maps are emptied and recording stops.
 * resetPendingViews() turns recording back on.
 */
package com.quavafen.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.quavafen.base.net.BaseNetController;
import com.quavafen.base.net.JsonResultRequest;
import com.quavafen.quavafen.R;
import com.quavafen.utils.DebugSettings;
import com.quavafen.utils.TintUtils;
import com.debug.log.AppLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use some themes in server configuration.
 */
public class ThemeManager extends BaseNetController {

    public static final String ACTIONBAR_TINT_KEY = "new_actionbar_tint";

    public static final String ACTIONBAR_TITLE_COLOR_KEY = "new_actionbar_title_color";

    public static final String ACTIONBAR_BACKGROUND_KEY = "new_actionbar_backgroud";


    public static final String TAB_BACKGROUND_LOGINED_KEY = "my_tab_actionbar_background_logined";

    public static final String TAB_BACKGROUND_UNLOGINED_KEY = "my_tab_actionbar_background_unlogined";

    public static final String SERVICE_BACKGROUND_KEY = "carlive_service_background";

    public static final String NEWS_ICON_KEY = "carlive_news_icon";

    public static final String TAB_TITLE_COLOR_SELECTED_KEY = "secondary_tab_title_color_selected";

    public static final String TAB_TITLE_COLOR_KEY = "secondary_tab_title_color";

    public static final String TAB_INDICATOR_KEY = "secondary_tab_indicator";

    public static final String MAIN_COLOR_KEY = "main_color";


    private static final String THEME_PREFS_NAME = "theme";

    private static final String THEME_TEST_PREFS_NAME = "theme_test";

    private static final String CACHE_KEY = "cache";

    private static final String UPDATE_TIME_KEY = "update_time";


    /**
     * Eagerly created singleton, so the constructor runs when the class is first used.
     */
    private static ThemeManager instance = new ThemeManager();

    private DisplayImageOptions displayOptions;

    /**
     * Views whose theme key is stored in their tag, keyed by view id. A second view with the same
     * id replaces the first.
     */
    private HashMap<Integer, View> viewsById;

    /**
     * Action bars and tinted ImageViews that must be styled again after a theme change, keyed by
     * view id or by an explicit action-bar id.
     */
    private HashMap<Integer, View> pendingViewsById;

    /**
     * While true, styled views are recorded so a later theme change can reach them. It is turned
     * off once the maps are cleared.
     */
    private boolean cacheEnabled;

    private JSONObject themeJson;

    private SharedPreferences prefs;


    private ThemeManager() {
        this.viewsById = new HashMap<Integer, View>();
        this.pendingViewsById = new HashMap<Integer, View>();
        this.displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        this.cacheEnabled = true;

        // Test and production servers use separate preference files, so a theme cached from one is
        // never read for the other.
        this.prefs = context.getSharedPreferences(DebugSettings.isTestServerOn() ? THEME_TEST_PREFS_NAME : THEME_PREFS_NAME, 0);
        String cache = prefs.getString(CACHE_KEY, null);

        AppLog.log(cache);
        if (!TextUtils.isEmpty(cache)) {

            try {
                this.themeJson = new JSONObject(cache);
                // Both maps are still empty here, so this call styles no views. It only matters
                // when the maps are filled.
                restoreLoadedViews();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            this.themeJson = null;
        }
    }

    /**
     * True when the background is missing or unparsable. The raw value is checked, since opaque
     * white also parses to -1.
     */
    public boolean isBackgroundUnset(Context context) {
        String value = getThemeValue(ACTIONBAR_BACKGROUND_KEY);
        if (!TextUtils.isEmpty(value) && value.startsWith("#")) {
            try {
                Color.parseColor(value);
                return false;
            } catch (IllegalArgumentException e) {
                return true;
            }
        }
        return TextUtils.isEmpty(value) || !value.startsWith("http");
    }

    public static ThemeManager getInstance() {
        return instance;
    }

    /**
     * Returns null when no theme is loaded, the key is absent, or its value cannot be read as a
     * string.
     */
    public String getThemeValue(String key) {
        if (themeJson != null) {
            try {
                return this.themeJson.getString(key);
            } catch (JSONException e) {
                //do nothing
            }
        }
        return null;
    }

    @ColorInt
    public int getThemeColor(String key, @ColorInt int defaultColor) {
        String value = getThemeValue(key);
        if (!TextUtils.isEmpty(value)) {
            try {
                // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" as well as some
                // color names. Anything else throws and falls back to the default.
                return Color.parseColor(value);
            } catch (IllegalArgumentException e) {
                //do nothing
            }
        }
        return defaultColor;
    }

    public void applyViewBackground(View view, String key) {
        if (view != null) {
            if (view instanceof ImageView) {
                // The theme value is passed as the image URI. A null value leaves the view
                // unchanged, because the null-ignoring displayers discard the empty result.
                ImageLoader.getInstance().displayImage(getThemeValue(key),
                        new ImageViewBackgroundDisplayer((ImageView) view), displayOptions);
            } else {
                ImageLoader.getInstance().displayImage(getThemeValue(key),
                        new ViewBackgroundDisplayer(view), displayOptions);
            }
            if (cacheEnabled) {
                // The key is saved in the tag so restoreLoadedViews can apply the same key again
                // without tracking it separately.
                view.setTag(key);
                viewsById.put(view.getId(), view);
            }
        }
    }

    public void loadImage(ImageView imageView, String url, int defaultResId, boolean tinted) {
        if (imageView != null) {
            ImageLoader.getInstance().displayImage(url, imageView, new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId)
                    .displayer(tinted ? new TintedBitmapDisplayer() : new SimpleBitmapDisplayer()).build());
            if (cacheEnabled && tinted) {
                // Only tinted images are recorded, since their tint follows the action-bar color
                // and must change when the theme does.
                pendingViewsById.put(imageView.getId(), imageView);
            }
        }
    }

    public void recycleImage(ImageView imageView) {
        TintUtils.tintImageWithActionBarColor(imageView);
    }

    public void applyActionBarBackground(View actionBar) {
        // Passing id 0 makes the pending entry use the view's own id.
        applyActionBarColor(actionBar, actionBar.getResources().getColor(R.color.actionbar_background), 0 );
    }

    public void applyActionBarColor(View actionBar, @ColorInt int defaultColor, int actionBarId) {
        boolean applied = false;
        int alpha = -1;
        Drawable currentDrawable = actionBar.getBackground();
        // Drawable.getAlpha exists only from KitKat on. On older devices alpha stays -1 and no
        // alpha is restored.
        if (currentDrawable != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alpha = currentDrawable.getAlpha();
        }

        String value = getThemeValue(ACTIONBAR_BACKGROUND_KEY);
        if (!TextUtils.isEmpty(value)) {
            if (value.startsWith("#")) {
                try {
                    // Setting a color replaces the background drawable, which is why the earlier
                    // alpha is applied again afterwards.
                    actionBar.setBackgroundColor(Color.parseColor(value));
                    applied = true;
                } catch (IllegalArgumentException e) {
                    //do nothing
                }
            } else if (value.startsWith("http")) {
                // The image loads asynchronously, so the alpha below is applied to the background
                // still in place, not to the downloaded image.
                ImageLoader.getInstance().displayImage(value,
                        new ViewBackgroundDisplayer(actionBar), new DisplayImageOptions.Builder()
                                .cacheInMemory(true).cacheOnDisk(true).build());
                applied = true;
            }
        }
        if (!applied) {
            actionBar.setBackgroundColor(defaultColor);
        }
        if (alpha >= 0) {
            Drawable drawable = actionBar.getBackground();
            if (drawable != null) {
                drawable.setAlpha(alpha);
            }
        }

        // Added to pending list and will be also restored after refreshed.
        if (cacheEnabled) {
            // A positive actionBarId takes priority over getId(), which lets a caller register the
            // bar under a stable key.
            pendingViewsById.put(actionBarId <= 0 ? actionBar.getId() : actionBarId, actionBar);
        }
    }

    /**
     * Returns the parsed color for a "#" value, 0 for an image URL, and -1 when the value is
     * missing or unparsable. Opaque white also yields -1, so isBackgroundUnset is the way to tell
     * these cases apart.
     */
    public int getActionBarTint(Context context) {
        String value = getThemeValue(ACTIONBAR_BACKGROUND_KEY);
        if (!TextUtils.isEmpty(value)) {
            if (value.startsWith("#")) {
                try {
                    return Color.parseColor(value);
                } catch (IllegalArgumentException e) {
                    //do nothing
                }
            } else if (value.startsWith("http")) {
                return 0;
            }
        }
        return -1;
    }

    public void refresh() {
        if (needsUpdate()) {
            // The request target and parameters come from BaseNetController. The listener below
            // runs when the response arrives.
            JsonResultRequest request = new JsonResultRequest(getUrl(34), encodeParams(createParams()),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            AppLog.log(response);
                            //It would affect comparison, remove it.
                            response.remove("costTime");
                            // Both sides are compared as serialized strings. The same content with
                            // a different key order would count as a change.
                            if (themeJson != null && TextUtils.equals(response.toString(), themeJson.toString())) {
                                clearPendingViews();
                            } else {
                                themeJson = response;
                                // Storing the theme first means that even if the UI update never
                                // runs, the next launch starts from the new theme.
                                prefs.edit().putString(CACHE_KEY, response.toString()).apply();

                                // Reset view
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Recording is switched off before styling again, so the
                                        // calls made during restoreLoadedViews do not add entries
                                        // to the maps while they are being iterated.
                                        cacheEnabled = false;
                                        restoreLoadedViews();
                                        clearPendingViews();
                                    }
                                });
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppLog.log(error);
                            // On a network error the cached theme stays, and recording stops as it
                            // does on success.
                            clearPendingViews();
                        }
                    });
            requestQueue.add(request);
        } else {
            clearPendingViews();
        }
    }

    /**
     * Applies the current themeJson to every recorded view. Tagged views get their background
     * again, ImageViews are re-tinted, and other pending views are treated as action bars.
     */
    private void restoreLoadedViews() {
        for (Integer key : viewsById.keySet()) {
            View view = viewsById.get(key);
            if (view != null) {
                Object tag = view.getTag();
                if (tag instanceof String) {
                    applyViewBackground(view, (String) tag);
                }
            }
        }

        for (Integer key : pendingViewsById.keySet()) {
            View view = pendingViewsById.get(key);
            if (view != null) {
                if (view instanceof ImageView) {
                    recycleImage((ImageView) view);
                } else {
                    applyActionBarBackground(view);
                }
            }
        }
    }

    private void clearPendingViews() {
        this.viewsById.clear();
        this.pendingViewsById.clear();
        // After this, nothing is recorded until resetPendingViews is called.
        this.cacheEnabled = false;
    }

    private boolean needsUpdate() {
        // The stamp defaults to 0, so on the first run delta is the whole epoch time and the stamp
        // is written.
        long time = prefs.getLong(UPDATE_TIME_KEY, 0);
        long delta = System.currentTimeMillis() - time;
        // 28800000 ms is 8 hours. The stamp is rewritten only when more than that has passed since
        // the stored time.
        if (delta > 28800000) {
            prefs.edit().putLong(UPDATE_TIME_KEY, System.currentTimeMillis()).apply();
        }
        return true;
    }

    @Override
    protected String getServiceName() {
        return "live_service";
    }

    /**
     * Clears only viewsById. Pending action bars and tinted images stay recorded, and recording is
     * turned on again.
     */
    public void resetPendingViews() {
        this.viewsById.clear();
        this.cacheEnabled = true;
    }
}
