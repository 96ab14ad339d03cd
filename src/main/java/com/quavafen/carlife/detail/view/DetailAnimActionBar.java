/*
 * Action bar that fades in as content scrolls. setOffset turns a scroll offset into a 0 to 1 ratio
 * using startOffset and headerHeight, then drives the background alpha, the title's visibility,
 * and a tint blended from white to the themed action bar tint on the back, favourite and share
 * icons. The child views are found in onFinishInflate, so the bar must be inflated from a layout
 * before setOffset, setName or setBgAlpha are used, and setStartOffset and setHeaderHeight should
 * be called before scrolling starts.
 */
package com.quavafen.carlife.detail.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavafen.quavafen.R;
import com.quavafen.theme.ThemeManager;
import com.quavafen.utils.TintUtils;

public class DetailAnimActionBar extends LinearLayout {

    private TextView titleView;
    private ImageView backImage, favImage, shareImage;

    // 控制值
    private int headerHeight;
    private int startOffset;
    /**
     * Last ratio computed by setOffset, from 0 to 1; setBgAlpha reuses it for the title alpha.
     */
    private float radio;
    private ArgbEvaluator colorEvaluator;

    public DetailAnimActionBar(Context context) {
        super(context);
        colorEvaluator = new ArgbEvaluator();
        applyBackground();
    }

    public DetailAnimActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorEvaluator = new ArgbEvaluator();
        applyBackground();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backImage = (ImageView) findViewById(R.id.carlife_detail_back);
        titleView = (TextView) findViewById(R.id.carlife_detail_title);
        titleView.setTextColor(ThemeManager.getInstance().getThemeColor(
                "new_actionbar_title_color",
                getResources().getColor(R.color.actionbar_title)));
        // The title starts hidden and appears only once the bar is fully opaque.
        titleView.setAlpha(0f);

        favImage = (ImageView) findViewById(R.id.carlife_detail_action_fav);
        shareImage = (ImageView) findViewById(R.id.carlife_detail_action_share);
    }

    private void applyBackground() {
        ThemeManager.getInstance().applyActionBarColor(this,
                getResources().getColor(R.color.actionbar_background), 0);
    }

    public float getRadio() {
        return radio;
    }

    public void setOffset(int offset) {
        int currentDistance = offset - startOffset;
        currentDistance = currentDistance < 0 ? 0 : currentDistance;
        // E.g. startOffset 100, headerHeight 400 and offset 300 give 200 / 400 = 0.5, so alpha 127
        // and a half-blended tint; offsets below startOffset give 0. While headerHeight is 0 the
        // float division gives Infinity, clamped to 1, or NaN when the distance is also 0.
        radio = (float) currentDistance / headerHeight;
        if (radio < 0) {
            radio = 0;
        } else if (radio > 1) {
            radio = 1;
        }

        int alphaValue = (int) (255 * radio);
        setBackgroundDrawableAlpha(alphaValue);

        if (radio >= 1) {
            titleView.setAlpha(1);
        } else {
            // The title is reset to 0 only when its alpha is exactly 1, so an intermediate alpha
            // set by setBgAlpha is left as it is.
            if (titleView.getAlpha() == 1) {
                titleView.setAlpha(0);
            }
        }

        // ArgbEvaluator returns an Integer colour, interpolated per channel from white at 0 to the
        // tint at 1.
        Integer eColor = (Integer) colorEvaluator.evaluate(radio, Color.WHITE,
                TintUtils.getActionBarTint(getContext()));
        TintUtils.tintImage(backImage, eColor);
        TintUtils.tintImage(favImage, eColor);
        TintUtils.tintImage(shareImage, eColor);

        invalidate();
    }

    public void setName(String name) {
        titleView.setText(name);
    }

    public void setStartOffset(int startOffSet) {
        this.startOffset = startOffSet;

    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public void setBgAlpha(int alpha) {
        setBackgroundDrawableAlpha(alpha);
        titleView.setAlpha(radio);
        invalidate();
    }

    private void setBackgroundDrawableAlpha(int alpha) {
        Drawable background = getBackground();
        // With no background, a ColorDrawable in the action bar colour is installed so there is
        // always a drawable whose alpha can change.
        if (background == null) {
            background = new ColorDrawable(getResources().getColor(R.color.actionbar_background));
            setBackgroundDrawable(background);
        }

        if (background != null) {
            background.setAlpha(alpha);
        }
    }

}
