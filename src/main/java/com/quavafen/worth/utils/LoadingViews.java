/*
 * Builds list footers for the worth-buy pages. Both sit in a centred horizontal row dip2px(48)
 * high with grey 13 sp text, and the loading footer puts an icon of dip2px(18) before its text.
 * createLoadingAnimation returns a fresh, unstarted animation on each call. The page starts it on
 * the R.id.loadingImg view and must clear it to stop it, since it repeats forever.
 */
package com.quavafen.worth.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavafen.quavafen.R;
import com.quavafen.util.display.DensityUtils;

/**
 * List footers of the worth-buy pages. The loading footer holds an R.id.loadingImg image that the
 * pages spin with createLoadingAnimation while a page loads.
 */
public class LoadingViews {

    private static final long ROTATE_DURATION_MS = 800;

    /**
     * One turn a ROTATE_DURATION_MS around the view centre, repeated until cleared.
     */
    public static Animation createLoadingAnimation() {
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(ROTATE_DURATION_MS);
        animation.setRepeatCount(Animation.INFINITE);
        // A linear interpolator keeps the speed even across turns; Animation's default
        // interpolator would slow down at the end of each turn.
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    /**
     * The loading footer of the worth-buy feed.
     */
    public static View createLoadingFooter(Context context) {
        LinearLayout footer = createFooterLayout(context);

        ImageView loadingImg = new ImageView(context);
        // The id lets a page find this image in the footer to start and clear the spin.
        loadingImg.setId(R.id.loadingImg);
        loadingImg.setImageResource(android.R.drawable.ic_popup_sync);
        int size = DensityUtils.dip2px(18.0F);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(size, size);
        imageParams.rightMargin = DensityUtils.dip2px(8.0F);
        footer.addView(loadingImg, imageParams);

        footer.addView(createFooterText(context, R.string.worth_list_loading));
        return footer;
    }

    public static View createNoMoreFooter(Context context) {
        LinearLayout footer = createFooterLayout(context);
        footer.addView(createFooterText(context, R.string.worth_list_no_more));
        return footer;
    }

    private static LinearLayout createFooterLayout(Context context) {
        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER);
        // The footer becomes a child of an AbsListView, which expects AbsListView.LayoutParams on
        // its children.
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(48.0F)));
        return footer;
    }

    private static TextView createFooterText(Context context, int textRes) {
        TextView text = new TextView(context);
        // textRes is a string resource id, resolved by TextView.setText(int).
        text.setText(textRes);
        text.setTextColor(Color.parseColor("#898989"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        return text;
    }
}
