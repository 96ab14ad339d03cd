/*
 * Turns a tapped ActionItem into a screen, depending on its action code. Code 1 starts the service
 * list with the value parsed as a number, code 2 opens a web view, and every other code, as well
 * as a code-1 value that is not a number, goes to LaunchDispatcher as launch JSON. openAddInfo is
 * a separate entry point that starts the add form for a service type. The class holds no state and
 * cannot be created.
 */
package com.quavafen.carlife;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quavafen.carlife.bean.ActionItem;
import com.quavafen.carlife.edit.AddInfoActivity;
import com.quavafen.carlife.list.CarlifeBaseListActivity;
import com.quavafen.carlife.list.CarlifeListActivity;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.utils.AppUtils;

/**
 * Carries out what a tapped item asks for, by its action code: 1 opens the service list whose
 * type is the value, 2 opens the value as a web page titled with the name, and any other code
 * dispatches the value as launch JSON ({"launch": ..., "launchParams": {...}}).
 */
public class CarLifeActionRouter {

    public static final int ACTION_SERVICE_LIST = 1;
    public static final int ACTION_WEB_PAGE = 2;

    private CarLifeActionRouter() {
    }

    /**
     * A null item or context does nothing; so does a value that fits none of the actions.
     */
    public static void dispatchAction(ActionItem item, Context context) {
        if (item == null || context == null) {
            return;
        }
        String value = item.getValue();
        switch (item.getAction()) {
        case ACTION_SERVICE_LIST:
            int serviceType;
            try {
                // The value is trimmed first, so " 12 " gives 12. A null value becomes "" and
                // fails to parse, which sends it on as launch JSON.
                serviceType = Integer.parseInt(value == null ? "" : value.trim());
            } catch (NumberFormatException e) {
                // A value that is not a number is not dropped; LaunchDispatcher gets a chance to
                // handle it as JSON.
                LaunchDispatcher.dispatchJson(context, value);
                return;
            }
            Intent intent = new Intent(context, CarlifeListActivity.class);
            intent.putExtra(CarlifeBaseListActivity.EXTRA_LIST_STYLE, CarlifeListActivity.STYLE_SERVICE);
            intent.putExtra(CarlifeBaseListActivity.EXTRA_SERVICE_TYPE, serviceType);
            intent.putExtra(CarlifeBaseListActivity.EXTRA_SERVICE_NAME, item.getName());
            // The context may not be an activity, and Android needs NEW_TASK to start an activity
            // from any other kind of context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppUtils.startActivitySafely(context, intent);
            break;
        case ACTION_WEB_PAGE:
            // A null or empty address opens nothing.
            if (!TextUtils.isEmpty(value)) {
                AppUtils.openWebView(context, value, item.getName());
            }
            break;
        default:
            LaunchDispatcher.dispatchJson(context, value);
            break;
        }
    }

    /**
     * Opens the contribution form for a new shop of the given service type.
     */
    public static void openAddInfo(Context context, int serviceType) {
        Intent intent = new Intent(context, AddInfoActivity.class);
        // The type travels under the literal key "service_type", and, unlike the service list, no
        // NEW_TASK flag is set.
        intent.putExtra("service_type", serviceType);
        AppUtils.startActivitySafely(context, intent);
    }
}
