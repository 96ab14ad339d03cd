/*
 * Builds its child views once in code from the constructors: a vertical column of icon and name,
 * and two badges added to the frame over it, each starting invisible. setServiceItemInfo fills the
 * column, and setBadge shows at most one badge. Both badges are centred horizontally and then
 * pushed right by a margin, so their place follows the icon size from getIconSizeDp.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.carlife.bean.ServiceItemInfo;

/**
 * A service entry of the home header: a large icon over its name, with a red point or a red
 * number badge at the icon's top right.
 */
public class BigIconView extends FrameLayout {

    private ImageView iconView;
    private TextView nameView;
    private View redPointView;
    private TextView redNumberView;

    public BigIconView(Context context) {
        super(context);
        initViews();
    }

    public BigIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BigIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Converts dp to pixels for this screen, truncating: 4.5 dp at density 2 gives 9, and 0.5 dp
     * at density 1.5 gives 0.
     */
    int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Size of the icon in dp.
     */
    int getIconSizeDp() {
        // Read from initViews during construction, so an override runs before its own class's
        // fields are set and should return a constant.
        return 48;
    }

    private void initViews() {
        Context context = getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(0, dp(8), 0, dp(8));
        // The column fills the frame's width; its 8dp top padding is what the red point's 8dp top
        // margin lines up with.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        content.addView(iconView, new LinearLayout.LayoutParams(dp(getIconSizeDp()), dp(getIconSizeDp())));

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        nameView.setTextColor(0xFF606060);
        nameView.setSingleLine(true);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameParams.topMargin = dp(4);
        content.addView(nameView, nameParams);

        GradientDrawable point = new GradientDrawable();
        point.setShape(GradientDrawable.OVAL);
        point.setColor(Color.RED);
        redPointView = new View(context);
        redPointView.setBackgroundDrawable(point);
        redPointView.setVisibility(INVISIBLE);
        // Centred, then moved right by half the icon size: with a 48dp icon the point's centre
        // lands 24dp right of the frame's centre, on the icon's right edge.
        LayoutParams pointParams = new LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        pointParams.topMargin = dp(8);
        pointParams.leftMargin = dp(getIconSizeDp() / 2f);
        addView(redPointView, pointParams);

        GradientDrawable numberBackground = new GradientDrawable();
        numberBackground.setCornerRadius(dp(8));
        numberBackground.setColor(Color.RED);
        redNumberView = new TextView(context);
        redNumberView.setBackgroundDrawable(numberBackground);
        redNumberView.setTextColor(Color.WHITE);
        redNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        redNumberView.setGravity(Gravity.CENTER);
        redNumberView.setMinWidth(dp(16));
        redNumberView.setPadding(dp(4), 0, dp(4), 0);
        redNumberView.setVisibility(INVISIBLE);
        LayoutParams numberParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        numberParams.topMargin = dp(4);
        // With a 48dp icon, the number's centre sits 32dp right of the frame's centre, 4dp higher
        // than the point.
        numberParams.leftMargin = dp(getIconSizeDp() / 2f + 8);
        addView(redNumberView, numberParams);
    }

    public void setServiceItemInfo(ServiceItemInfo info) {
        if (info == null) {
            return;
        }
        nameView.setText(info.getName());
        // Universal Image Loader loads the image asynchronously into iconView, using the value
        // from getIcon as its URI.
        ImageLoader.getInstance().displayImage(info.getIcon(), iconView);
    }

    /**
     * 1 shows the red point, 2 the red number with text; anything else hides both.
     */
    public void setBadge(int type, String text) {
        redPointView.setVisibility(type == 1 ? VISIBLE : INVISIBLE);
        redNumberView.setVisibility(type == 2 ? VISIBLE : INVISIBLE);
        if (type == 2) {
            // Text is set only for type 2; other types leave the old text in place, hidden.
            redNumberView.setText(text);
        }
    }
}
