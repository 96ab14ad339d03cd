/*
 * Base class for the host's tab pages that turns a ServiceItemInfo's JSON value into launch
 * fields. onCreate reads the position and the item from the arguments and parses the item's
 * launchParams. setServiceItem later swaps in a new item and parses it again. If the view exists,
 * it then calls loadLaunchParams when htmlUrl changed, or onLaunchParamsChanged when it did not.
 * Subclasses override these two hooks and the page callbacks, and read the package-private fields
 * directly.
 */
package com.quavafen.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.quavafen.carlife.bean.ServiceItemInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the tab pages. A page is created with the arguments "extra_service" (the tab's
 * ServiceItemInfo) and "extra_position"; the launchParams of the item's value are read into the
 * fields below before the view is built. The host tells the page when it is shown or hidden and
 * first offers it the back key.
 */
public class BaseFragment extends Fragment {

    static final String EXTRA_SERVICE = "extra_service";
    static final String EXTRA_POSITION = "extra_position";

    ServiceItemInfo serviceItem;
    int position;
    String tab;
    String htmlUrl;
    String title;
    String titleUrl;
    String rightUrl;
    /** launchParams "showTitle": 1 (the default) shows the page's own title bar. */
    boolean showTitle = true;
    /** Extra information for the page, handed over by the host; the page clears it once read. */
    String pageTag;

    /**
     * Cached in onAttach so that getAppContext still answers after detach, when getContext returns
     * null.
     */
    private Context appContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without the key, position keeps its default of 0.
            if (args.containsKey(EXTRA_POSITION)) {
                position = args.getInt(EXTRA_POSITION);
            }
            Object item = args.getSerializable(EXTRA_SERVICE);
            // A missing object, or one of another type, leaves serviceItem null and the launch
            // fields unset.
            if (item instanceof ServiceItemInfo) {
                serviceItem = (ServiceItemInfo) item;
                parseServiceItem();
            }
        }
    }

    /**
     * A new item for this tab (the tab list was loaded again). Nothing changes when it carries the
     * same value. A new page address loads the page again; otherwise only the title is updated.
     */
    public void setServiceItem(ServiceItemInfo item) {
        // Items are compared by their raw value text, so an identical JSON string does nothing
        // even when it comes in a different object.
        if (item == null || (serviceItem != null && TextUtils.equals(serviceItem.getValue(), item.getValue()))) {
            return;
        }
        // Captured before parsing, because parseServiceItem overwrites htmlUrl.
        String oldUrl = htmlUrl;
        serviceItem = item;
        Bundle args = getArguments();
        // Writes the new item back into the arguments so that a page built again from them reads
        // it; skipped once the state has been saved.
        if (args != null && !isStateSaved()) {
            args.putSerializable(EXTRA_SERVICE, item);
        }
        parseServiceItem();
        // Before the view exists, the fields are already updated and are picked up when it is
        // built.
        if (getView() == null) {
            return;
        }
        if (TextUtils.equals(oldUrl, htmlUrl)) {
            onLaunchParamsChanged();
        } else {
            loadLaunchParams();
        }
    }

    private void parseServiceItem() {
        if (serviceItem == null || TextUtils.isEmpty(serviceItem.getValue())) {
            return;
        }
        try {
            JSONObject value = new JSONObject(serviceItem.getValue());
            // Without launchParams the fields keep their previous values; with it, optString turns
            // a missing key into "".
            JSONObject launchParams = value.optJSONObject("launchParams");
            if (launchParams != null) {
                tab = launchParams.optString("tab");
                htmlUrl = launchParams.optString("htmlUrl");
                title = launchParams.optString("title");
                titleUrl = launchParams.optString("titleUrl");
                rightUrl = launchParams.optString("rightUrl");
                // Only exactly 1 shows the title: 0, 2 or a non-number all give false, and a
                // missing key gives true.
                showTitle = launchParams.optInt("showTitle", 1) == 1;
            }
        } catch (JSONException e) {
            // A value that is not valid JSON leaves the fields as they were.
            e.printStackTrace();
        }
    }

    /**
     * The title fields changed; subclasses redraw their title bar.
     */
    void onLaunchParamsChanged() {
    }

    /**
     * The page address changed; subclasses load their content again.
     */
    void loadLaunchParams() {
        // By default a new address only redraws the title, so a subclass that overrides only
        // onLaunchParamsChanged is still updated.
        onLaunchParamsChanged();
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    /**
     * The application context, still available after the page was detached.
     */
    public Context getAppContext() {
        // Falls back to getContext when onAttach has not stored a context; stays null for a page
        // that was never attached.
        if (appContext == null && getContext() != null) {
            appContext = getContext().getApplicationContext();
        }
        return appContext;
    }

    /**
     * The host switched to this page.
     */
    public void onPageShow() {
    }

    /**
     * The host switched away from this page.
     */
    public void onPageHide() {
    }

    /**
     * Offered the back key before the host; true when the page used it.
     */
    public boolean isFullscreen() {
        return false;
    }

    /**
     * The host was started again with a new intent while this page exists.
     */
    public void onNewIntent(Intent intent) {
    }

    /**
     * Whether the host may switch this page's inner tabs from a launch request.
     */
    public boolean isTabSwitchable() {
        // Default true; a page overrides it to keep its inner tab fixed.
        return true;
    }
}
