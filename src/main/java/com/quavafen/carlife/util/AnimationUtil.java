/*
 * Decides whether a service item plays its animation, and forwards an animation-end signal to
 * views that implement AnimationCallback.
 */
package com.quavafen.carlife.util;

import android.content.Context;
import android.view.View;

import com.quavafen.constants.config.AppStartConfig;
import com.quavafen.carlife.bean.ServiceItemInfo;

public class AnimationUtil {
    public static boolean shouldPlayAnimation(Context context, ServiceItemInfo itemInfo) {
        // Requires show_animation to be 1. An item whose newuser_animation is 1 then plays only
        // when shouldShowRate is true; any other value always plays.
        if(itemInfo.getShow_animation()==1) {
            return (itemInfo.getNewuser_animation() != 1
                    || AppStartConfig.getInstance(context).shouldShowRate());
        } else {
            return false;
        }
    }
    public static void notifyAnimationEnd(View view) {
        if(view instanceof AnimationCallback) {
            ((AnimationCallback)view).onAnimationEnd();
        }
    }
    public static interface AnimationCallback {
        public void onAnimationEnd();
    }
}
