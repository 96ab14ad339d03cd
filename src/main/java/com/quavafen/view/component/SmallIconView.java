/*
 * Builds, in code, a small service tile inside a FrameLayout: a Fresco icon, a title under it and
 * two badges, a red dot and a red number. Every size and margin comes from a SmallIconData that is
 * read once, at construction. setServiceItemInfo sets the title and loads either the animated
 * image or the static icon. When onAnimationEnd is called, it turns auto-play off and swaps in the
 * static icon, so later setServiceItemInfo calls load the static icon too. setRedStatus picks
 * which badge, if any, shows.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.carlife.util.AnimationUtil;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.quavafen.R;

public class SmallIconView extends FrameLayout implements AnimationUtil.AnimationCallback {
    /**
     * Default sizes and margins in pixels, converted from dp once when the class loads.
     */
    private static final int defaultIconSize = DensityUtils.dip2px(48f);
    private static final int defaultTitleTextSize = 12;
    private static final int defaultIconTopMargin = DensityUtils.dip2px(2);
    private static final int defaultTitleTopMargin = DensityUtils.dip2px(50);
    private static final int defaultRedPointLeftMargin = DensityUtils.dip2px(15.5f);
    private static final int defaultRedPointTopMargin = DensityUtils.dip2px(1);
    private static final int defaultRedNumberLeftMargin = DensityUtils.dip2px(20);
    

    private SimpleDraweeView iconView;
    private TextView titleView;
    private View redPointView;
    private TextView redNumberView;
    /**
     * Starts true and is cleared only by onAnimationEnd; once it is false, setServiceItemInfo
     * always loads the static icon.
     */
    private boolean autoPlayAnimations = true;
    /**
     * Read only by initViews, so changing this object after construction does not move or resize
     * views that are already built.
     */
    private SmallIconData iconData;
    private ServiceItemInfo serviceItemInfo;
    
    public SmallIconView(Context context) {
        super(context);
        initViews();
    }

    public SmallIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SmallIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }
    
    /**
     * The data must be assigned before initViews runs, because initViews reads it to size and
     * place every child; passing null falls back to the defaults.
     */
    public SmallIconView(Context context, SmallIconData iconData) {
        super(context);
        this.iconData = iconData;
        initViews();
    }
    
    private void initViews() {
        // The three framework constructors reach this point with no data, so they get the default
        // layout.
        if (iconData == null) {
            iconData = new SmallIconData();
        }
        
        // Placeholder, failure and retry all show the same default icon, and loaded images fade in
        // over 300 ms.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
        .setFadeDuration(300)
        .setPlaceholderImage(R.drawable.default_icon).setFailureImage(R.drawable.default_icon).setRetryImage(R.drawable.default_icon)
        .build();
        
        iconView = new SimpleDraweeView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(iconData.getIconSize(), iconData.getIconSize(), Gravity.CENTER_HORIZONTAL);
        lp.topMargin = iconData.getIconTopMargin();
        // An icon area larger than the icon centres the icon in it.
        if (iconData.getIconAreaSize() > iconData.getIconSize()) {
            // Example: an area of 60, an icon of 48 and an icon top margin of 2 give 2 + (60 - 48)
            // / 2 = 8.
            lp.topMargin += (iconData.getIconAreaSize() - iconData.getIconSize()) / 2;
        }
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iconView.setHierarchy(hierarchy);
        addView(iconView, lp);
        
        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, iconData.getTitleTextSize());
        titleView.setTextColor(iconData.getTitleColor());
        
        lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        // With the defaults the title sits 50 + 2 = 52px from the top; an icon area of 60 pushes
        // it to 112.
        lp.topMargin = iconData.getTitleTopMargin() + iconData.getIconTopMargin();
        // With an icon area the title margin counts from the area's bottom.
        if (iconData.getIconAreaSize() > 0) {
            lp.topMargin += iconData.getIconAreaSize();
        }
        addView(titleView, lp);
        
        redPointView = new View(getContext());
        redPointView.setBackgroundResource(R.drawable.red_point_stroke);
        // Both badges use horizontal centre gravity, so each badge's left margin moves it right of
        // the tile's centre by that amount.
        lp = new FrameLayout.LayoutParams(DensityUtils.dip2px(9), DensityUtils.dip2px(9), Gravity.CENTER_HORIZONTAL);
        lp.leftMargin = iconData.getRedPointLeftMargin();
        lp.topMargin = iconData.getRedPointTopMargin();
        addView(redPointView, lp);
        // Both badges start hidden until setRedStatus shows one.
        redPointView.setVisibility(View.INVISIBLE);
        
        // The number badge has no top margin, so it sits at the tile's top edge.
        lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, iconData.getBadgeHeight(), Gravity.CENTER_HORIZONTAL);
        lp.leftMargin = iconData.getRedNumberLeftMargin();
      
        redNumberView = new TextView(getContext());
        redNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconData.getBadgeTextSize());
        redNumberView.setTextColor(0xffffffff);
        redNumberView.setGravity(Gravity.CENTER);
        if (iconData.getRedNumberStyle() == SmallIconData.RedNumber.SERVICE_ICON) {
            redNumberView.setBackgroundResource(R.drawable.red_point_number_round2);
        } else {
            redNumberView.setBackgroundResource(R.drawable.red_point_number_round);
        }
        // A minimum width equal to the badge height keeps a one-digit badge at least square;
        // longer numbers widen it, plus the side padding.
        redNumberView.setMinWidth(lp.height);
        redNumberView.setPadding(iconData.getBadgePadding(), 0, iconData.getBadgePadding(), 0);
        redNumberView.setSingleLine();
        addView(redNumberView, lp);
        redNumberView.setVisibility(View.INVISIBLE);
    }
    
    public void setServiceItemInfo(ServiceItemInfo serviceItemInfo) {
        // A null item is ignored and leaves the previous title, icon and stored item in place.
        if (serviceItemInfo != null) {
            this.serviceItemInfo = serviceItemInfo;
            titleView.setText(serviceItemInfo.getName());
            
            // The animated image is used only when it is non-empty, AnimationUtil allows it for
            // this item and auto-play is still on; otherwise the static icon is loaded.
            boolean shouldplay = !TextUtils.isEmpty(serviceItemInfo.getAnimate_img()) && AnimationUtil.shouldPlayAnimation(getContext(), serviceItemInfo) && autoPlayAnimations;
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(shouldplay ? serviceItemInfo.getAnimate_img() : serviceItemInfo.getIcon())
                    .setAutoPlayAnimations(true)
                    .build();
            iconView.setController(controller);
        }
    }
    
    public void startAnimation() {
        // Does nothing when no controller is set or the controller holds no animatable image, for
        // example before loading finishes.
        if (iconView != null && iconView.getController() != null && iconView.getController().getAnimatable() != null) {
            Animatable animatable = iconView.getController().getAnimatable();
            if (animatable.isRunning()) {
                animatable.stop();
            }
            animatable.start();
        }
    }
    
    public void stopAnimation() {
        if (iconView != null && iconView.getController() != null && iconView.getController().getAnimatable() != null) {
            iconView.getController().getAnimatable().stop();
        }
    }
    
    public void setRedStatus(int status, String num) {
        // Status 1 shows only the dot, 2 shows only the number with the given text, and any other
        // value hides both, so the two badges are never visible together.
        switch (status) {
        case 1:
            redPointView.setVisibility(View.VISIBLE);
            redNumberView.setVisibility(View.INVISIBLE);
            break;
        case 2:
            redPointView.setVisibility(View.INVISIBLE);
            redNumberView.setVisibility(View.VISIBLE);
            redNumberView.setText(num);
            break;
        default:
            redPointView.setVisibility(View.INVISIBLE);
            redNumberView.setVisibility(View.INVISIBLE);
            break;
        }
    }
    
    public ServiceItemInfo getServiceItemInfo() {
        return serviceItemInfo;
    }
    
    /**
     * Holds pixel sizes and margins, except titleTextSize, which initViews applies in sp. Fill it
     * in before passing it to the constructor.
     */
    public static class SmallIconData {
        public static enum RedNumber {
            NORMAL_ICON,
            SERVICE_ICON
        }
        
        private int iconSize = defaultIconSize;
        private int titleTextSize = 12;
        private int titleTopMargin = defaultTitleTopMargin;
        private @ColorInt int titleColor = 0xff606060;
        private RedNumber redNumberStyle = RedNumber.NORMAL_ICON;
        private int redPointLeftMargin = defaultRedPointLeftMargin;
        private int redPointTopMargin = defaultRedPointTopMargin;
        private int redNumberLeftMargin = defaultRedNumberLeftMargin;
        private int iconTopMargin = defaultIconTopMargin;
        /** The square the icon is centred in; 0 for none. */
        private int iconAreaSize = 0;
        /**
         * The badge text size is already in pixels and is applied as px, unlike the title size.
         */
        private int badgeTextSize = DensityUtils.spToPx(10);
        private int badgePadding = DensityUtils.dip2px(4);
        private int badgeHeight = DensityUtils.dip2px(14);
        
        public int getIconSize() {
            return iconSize;
        }
        
        public void setIconSize(int iconSize) {
            this.iconSize = iconSize;
        }
        
        public int getTitleTextSize() {
            return titleTextSize;
        }
        
        public void setTitleTextSize(int titleTextSize) {
            this.titleTextSize = titleTextSize;
        }
        
        public int getTitleColor() {
            return titleColor;
        }
        
        public void setTitleColor(int titleColor) {
            this.titleColor = titleColor;
        }
        
        public int getTitleTopMargin() {
            return titleTopMargin;
        }
        
        public void setTitleTopMargin(int titleTopMargin) {
            this.titleTopMargin = titleTopMargin;
        }
        
        public RedNumber getRedNumberStyle() {
            return redNumberStyle;
        }
        
        public void setRedNumberStyle(RedNumber redNumberStyle) {
            this.redNumberStyle = redNumberStyle;
        }
        
        public int getRedPointLeftMargin() {
            return redPointLeftMargin;
        }
        
        public void setRedPointLeftMargin(int redPointLeftMargin) {
            this.redPointLeftMargin = redPointLeftMargin;
        }
        
        public int getRedNumberLeftMargin() {
            return redNumberLeftMargin;
        }
        
        public void setRedNumberLeftMargin(int redNumberLeftMargin) {
            this.redNumberLeftMargin = redNumberLeftMargin;
        }
        
        public int getIconTopMargin() {
            return iconTopMargin;
        }
        
        public void setIconTopMargin(int iconTopMargin) {
            this.iconTopMargin = iconTopMargin;
        }

        public int getRedPointTopMargin() {
            return redPointTopMargin;
        }

        public void setRedPointTopMargin(int redPointTopMargin) {
            this.redPointTopMargin = redPointTopMargin;
        }

        public int getIconAreaSize() {
            return iconAreaSize;
        }

        public void setIconAreaSize(int iconAreaSize) {
            this.iconAreaSize = iconAreaSize;
        }

        public int getBadgeTextSize() {
            return badgeTextSize;
        }

        public void setBadgeTextSize(int badgeTextSize) {
            this.badgeTextSize = badgeTextSize;
        }

        public int getBadgePadding() {
            return badgePadding;
        }

        public void setBadgePadding(int badgePadding) {
            this.badgePadding = badgePadding;
        }

        public int getBadgeHeight() {
            return badgeHeight;
        }

        public void setBadgeHeight(int badgeHeight) {
            this.badgeHeight = badgeHeight;
        }
        
    }
    
    @Override
    public void onAnimationEnd() {
        if (serviceItemInfo != null) {
            // Clearing auto-play stops later setServiceItemInfo calls on this view from loading
            // the animated image again.
            this.autoPlayAnimations = false;
            // The static icon replaces the animated one at once; with no stored item, nothing
            // changes.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(serviceItemInfo.getIcon())
                    .setAutoPlayAnimations(true)
                    .build();
            iconView.setController(controller);
        }
    }
}
