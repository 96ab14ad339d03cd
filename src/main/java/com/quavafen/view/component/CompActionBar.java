/*
 * Builds every child view in initViews, which each constructor calls, and then exposes setters
 * that each change one child. The right side is a horizontal LinearLayout holding, in order, the
 * loading indicator, menu item 1, the menu item and the text button. setRightTextVisibility and
 * setLoading share the text button's visibility through rightTextVisibility and loading, so the
 * requested visibility comes back when loading ends. Menu item 1 can also carry a push
 * MessageInfo, which onMenuItem1Clicked marks read and handled through PushManager2.
 */
package com.quavafen.view.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavafen.push.PushManager2;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.quavafen.R;

/**
 * The screens' title bar, built in code: a back arrow on the left, the title in the middle, and on
 * the right a small loading indicator, two icon menu items (item 1 has the id
 * actionbar_menu_item_1) and a text button (id edit). Menu items and the text button stay hidden
 * until they are given content; a thin divider runs along the bottom.
 */
public class CompActionBar extends DoubleClickView {

    private ImageView backView;
    private TextView titleView;
    private ProgressBar loadingView;
    private ImageView menuItemView;
    private ImageView menuItem1View;
    private TextView rightTextView;
    private View dividerView;

    /**
     * The text button's requested visibility, kept apart from what is shown so that loading can
     * hide the button and restore it later.
     */
    private int rightTextVisibility = View.GONE;
    private boolean loading = false;
    private MessageInfo curMessageInfo;

    public CompActionBar(Context context) {
        super(context);
        initViews();
    }

    public CompActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CompActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void initViews() {
        Context context = getContext();
        // A background already set, for example from XML attributes in the constructor, is kept;
        // only a bar without one gets the default colour.
        if (getBackground() == null) {
            setBackgroundColor(getResources().getColor(R.color.actionbar_background));
        }
        // The bar height from resources serves both as the minimum height and as the side of each
        // square button.
        int barHeight = getResources().getDimensionPixelSize(R.dimen.comp_actionbar_height);
        setMinimumHeight(barHeight);

        backView = new ImageView(context);
        backView.setImageDrawable(new BackArrowDrawable(Color.WHITE, dp(2)));
        backView.setScaleType(ImageView.ScaleType.CENTER);
        backView.setPadding(dp(14), 0, dp(14), 0);
        // Square, with the bar height on each side, so the arrow has a touch area as tall as the
        // bar; CENTER scaling draws the arrow at its intrinsic size in the middle.
        LayoutParams backParams = new LayoutParams(barHeight, barHeight);
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.addRule(CENTER_VERTICAL);
        addView(backView, backParams);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        // Leaves 96dp free on each side for the back button and the right-hand items. On a 1080px
        // screen at density 3 the title may be at most 1080 - 2 * 288 = 504px wide before it is
        // ellipsized.
        titleView.setMaxWidth(getResources().getDisplayMetrics().widthPixels - 2 * dp(96));
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        LinearLayout rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightLayout, rightParams);

        // The small platform spinner style, at a fixed 20dp square.
        loadingView = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        loadingView.setVisibility(View.GONE);
        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(dp(20), dp(20));
        loadingParams.rightMargin = dp(14);
        rightLayout.addView(loadingView, loadingParams);

        menuItem1View = createMenuItem(context);
        // Fixed ids let findViewById find menu item 1 and the text button.
        menuItem1View.setId(R.id.actionbar_menu_item_1);
        rightLayout.addView(menuItem1View, new LinearLayout.LayoutParams(barHeight, barHeight));

        menuItemView = createMenuItem(context);
        rightLayout.addView(menuItemView, new LinearLayout.LayoutParams(barHeight, barHeight));

        rightTextView = new TextView(context);
        rightTextView.setId(R.id.edit);
        rightTextView.setTextColor(Color.WHITE);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightTextView.setGravity(Gravity.CENTER);
        rightTextView.setPadding(dp(14), 0, dp(14), 0);
        rightTextView.setVisibility(View.GONE);
        rightLayout.addView(rightTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, barHeight));

        dividerView = new View(context);
        dividerView.setBackgroundColor(0x1F000000);
        // Half a dp, but never less than one pixel: at density 1 the cast gives 0, so 1 is used;
        // at density 3 it gives 1.
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(0.5f)));
        dividerParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(dividerView, dividerParams);
    }

    /**
     * Without a height of its own the bar keeps its minimum height: its divider sits at the
     * parent's bottom, which would stretch a wrap_content RelativeLayout over all the room offered.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // For example, a 144px minimum height with no padding makes the spec an exact 144px,
            // whatever the parent offered.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    getMinimumHeight() + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Menu items start GONE and take no room until setItemDrawable gives them an image.
     */
    private ImageView createMenuItem(Context context) {
        ImageView item = new ImageView(context);
        item.setScaleType(ImageView.ScaleType.CENTER);
        item.setVisibility(View.GONE);
        return item;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleClickListener(OnClickListener listener) {
        titleView.setOnClickListener(listener);
    }

    /**
     * The back arrow works as the activity's back key.
     */
    public void setUpDefaultToBack(final Activity activity) {
        setUpToHomeClickOnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null and finishing checks keep a tap during or after finish from sending
                // another back press.
                if (activity != null && !activity.isFinishing()) {
                    activity.onBackPressed();
                }
            }
        });
    }

    public void setUpToHomeClickOnListener(OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    /**
     * 0 hides the menu item.
     */
    public void setMenuItemDrawable(int resId) {
        setItemDrawable(menuItemView, resId);
    }

    public void setMenuItemClickListener(OnClickListener listener) {
        menuItemView.setOnClickListener(listener);
    }

    /**
     * 0 hides menu item 1.
     */
    public void setMenuItem1Drawable(int resId) {
        setItemDrawable(menuItem1View, resId);
    }

    public void setMenuItem1ClickListener(OnClickListener listener) {
        menuItem1View.setOnClickListener(listener);
    }

    private void setItemDrawable(ImageView item, int resId) {
        // Resource id 0 means no image: the item is cleared and made GONE, so the remaining items
        // close up.
        if (resId == 0) {
            item.setImageDrawable(null);
            item.setVisibility(View.GONE);
        } else {
            item.setImageResource(resId);
            item.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The push message whose animation menu item 1 shows; it is marked handled once the item is
     * clicked.
     */
    public void setCurMessageInfo(MessageInfo messageInfo) {
        curMessageInfo = messageInfo;
    }

    /**
     * Menu item 1 was clicked: its current message is marked read and handled.
     */
    public void onMenuItem1Clicked() {
        MessageInfo info = curMessageInfo;
        // Acts only once per message: after the first click getHasHandle is true, so later clicks
        // do nothing. A null message is ignored.
        if (info != null && !info.getHasHandle()) {
            info.setHasRead(true);
            info.setHasHandle(true);
            // PushManager2 is reached through the application context rather than the view's own,
            // and the changed message is handed to updateMessage.
            PushManager2.getInstance(getContext().getApplicationContext()).updateMessage(info, false);
        }
    }

    public void setRightText(String text) {
        rightTextView.setText(text);
    }

    public void setRightText(int resId) {
        rightTextView.setText(resId);
    }

    public void setRightTextVisibility(int visibility) {
        rightTextVisibility = visibility;
        // While loading, the value is only stored; setLoading(false) applies it.
        if (!loading) {
            rightTextView.setVisibility(visibility);
        }
    }

    public void setRigthTextClickListner(OnClickListener listener) {
        rightTextView.setOnClickListener(listener);
    }

    /**
     * While loading, the indicator takes the text button's place.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Ending loading shows whatever setRightTextVisibility asked for last, or GONE if it was
        // never called.
        rightTextView.setVisibility(loading ? View.GONE : rightTextVisibility);
    }

    public void setNeedDivider(boolean needDivider) {
        dividerView.setVisibility(needDivider ? View.VISIBLE : View.GONE);
    }

    /**
     * A left-pointing chevron drawn with the given colour and stroke width.
     */
    static class BackArrowDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        /**
         * The side of the square the arrow fits in, ten stroke widths: dp(2) at density 3 is a 6px
         * stroke and a 60px square.
         */
        private final int size;

        BackArrowDrawable(int color, int strokeWidth) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            size = strokeWidth * 10;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // With size 60, half is 30. The stroke runs from (cx+15, cy-30) to the tip at (cx-15,
            // cy) and on to (cx+15, cy+30), a chevron 30px wide and 60px tall centred on the
            // bounds.
            float half = size / 2f;
            float cx = b.exactCenterX();
            float cy = b.exactCenterY();
            // The path is reused across draws, so it is reset first; otherwise each draw would add
            // another chevron to it.
            path.reset();
            path.moveTo(cx + half / 2, cy - half);
            path.lineTo(cx - half / 2, cy);
            path.lineTo(cx + half / 2, cy + half);
            canvas.drawPath(path, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT because only the stroke is painted and the rest of the bounds stays
            // transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
