/*
 * Colors the status bar and the navigation bar of an activity's window. Above Lollipop it uses the
 * window's own bar color setter. From KitKat through Lollipop it makes the bar translucent and
 * adds a plain View, sized to the bar's height and filled with the color, at the top or bottom of
 * the decor view. Below KitKat nothing happens. The bar heights come from framework dimensions
 * looked up by name, so a missing dimension gives a view of height 0.
 */
package com.quavafen.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class SystemBarUtils {

    /**
     * 4.4是系统版本从4.4开始才支持沉浸式
     *
     * @param activity
     * @param color    所要设置的颜色
     */
    public static void setStatusBarColor2(Activity activity, int color) {
        // The test is greater than LOLLIPOP, so API 21 itself takes the KitKat branch. For
        // example, SDK_INT 21 adds the overlay view, while 22 calls setStatusBarColor.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.setStatusBarColor(color);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            View view = createStatusBarView(activity);

            // 设置颜色
            view.setBackgroundColor(color);
            //添加
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            // The decor view is a FrameLayout, so FrameLayout params with gravity TOP pin the view
            // under the translucent status bar.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight(activity));
            layoutParams.gravity = Gravity.TOP;
            view.setLayoutParams(layoutParams);
            // Each call adds one more view, so calling this twice stacks two colored views at the
            // top.
            decorView.addView(view);
        }
    }

    /**
     * 实现将虚拟按键颜色设置成指定的颜色
     *
     * @param activity
     * @param color
     */
    public static void setNavigationBarColor2(Activity activity, int color) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明导航栏
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            View navBar = createNavigationBarView(activity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getNavigationBarHeight(activity));

            layoutParams.gravity = Gravity.BOTTOM;
            navBar.setLayoutParams(layoutParams);
            navBar.setBackgroundColor(color);
            decorView.addView(navBar);
        }
    }

    public static View createStatusBarView(Activity activity) {
        View statusBarView = new View(activity);
        return statusBarView;
    }

    public static View createNavigationBarView(Activity activity) {
        View navigationBarView = new View(activity);
        return navigationBarView;
    }

    public static int getStatusBarHeight(Context context) {
        int height = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the name is not found. The height then stays 0.
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    public static int getNavigationBarHeight(Context context) {
        int height = 0;
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }
}
