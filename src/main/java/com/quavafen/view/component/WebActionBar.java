/*
 * Builds its whole layout in code: a left row with the back icon and a hidden close text, a right
 * row for menu views that stays hidden until one is added, a title stretched between them, and a
 * horizontal progress bar pinned to the bottom. The webShowToolbar attribute is only read and
 * reported through isShowToolbar. Callers drive the loading line with startLoading, setProgressBar
 * and finishLoading, swap menu buttons with addMenuView and hideBar, and restyle colours at a
 * page's request through updateState.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavafen.quavafen.R;

/**
 * Title bar of the in-app web pages: back and close buttons on the left, the title in the middle,
 * the page's menu buttons on the right and a thin loading progress line along the bottom. The close
 * button shows only while the page has history to go back through.
 */
public class WebActionBar extends RelativeLayout {

    private ImageView upView;
    private TextView closeView;
    private TextView titleView;
    private LinearLayout menuContainer;
    private ProgressBar progressBar;
    private boolean showToolbar;

    public WebActionBar(Context context) {
        this(context, null);
    }

    public WebActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built from code, as the one-argument constructor passes null, no attributes are read and
        // showToolbar stays false.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WebActionBar);
            showToolbar = a.getBoolean(R.styleable.WebActionBar_webShowToolbar, false);
            a.recycle();
        }
        initViews(context);
    }

    private void initViews(Context context) {
        // A background set in XML is kept; only a bar without one gets the default colour.
        if (getBackground() == null) {
            setBackgroundColor(getResources().getColor(R.color.actionbar_background));
        }
        int titleColor = getResources().getColor(R.color.actionbar_title);
        int barHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_content_height);
        // The close text's padding derives from the bar height: with a 48 px bar, padding is 12,
        // so the text gets 6 px on its left and 12 px on its right.
        int padding = barHeight / 4;

        LinearLayout left = new LinearLayout(context);
        left.setOrientation(LinearLayout.HORIZONTAL);
        left.setGravity(Gravity.CENTER_VERTICAL);

        upView = new ImageView(context);
        upView.setImageResource(R.drawable.web_action_bar_back);
        upView.setScaleType(ImageView.ScaleType.CENTER);
        // The back icon sits in a square as tall as the bar, so the whole bar height is its touch
        // area.
        left.addView(upView, new LinearLayout.LayoutParams(barHeight, barHeight));

        closeView = new TextView(context);
        closeView.setText(R.string.web_action_bar_close);
        closeView.setTextColor(titleColor);
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        closeView.setGravity(Gravity.CENTER);
        closeView.setPadding(padding / 2, 0, padding, 0);
        // Stays hidden until setCloseEnable(true).
        closeView.setVisibility(View.GONE);
        left.addView(closeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight));

        LayoutParams leftParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(left, leftParams);

        menuContainer = new LinearLayout(context);
        menuContainer.setOrientation(LinearLayout.HORIZONTAL);
        menuContainer.setGravity(Gravity.CENTER_VERTICAL);
        // Hidden while empty so it takes no space; addMenuView shows it and hideBar hides it
        // again.
        menuContainer.setVisibility(View.GONE);
        LayoutParams menuParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight);
        menuParams.addRule(ALIGN_PARENT_RIGHT);
        menuParams.addRule(CENTER_VERTICAL);
        addView(menuContainer, menuParams);

        titleView = new TextView(context);
        titleView.setTextColor(titleColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        // Centred on the bar, clear of the buttons on either side.
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_VERTICAL);
        // The title spans the full width but keeps two bar heights from each side; with a 48 px
        // bar that leaves 96 px at each edge, and a longer title is cut with an ellipsis.
        titleParams.leftMargin = barHeight * 2;
        titleParams.rightMargin = barHeight * 2;
        // Index 0 puts the title first in drawing order, so where it overlaps the button rows, the
        // buttons are drawn on top.
        addView(titleView, 0, titleParams);

        // The platform horizontal style makes setProgress draw a line; a max of 100 lets
        // setProgressBar take a percentage.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        LayoutParams progressParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.web_action_bar_progress_height));
        progressParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(progressBar, progressParams);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setUpToHomeClickOnListener(OnClickListener listener) {
        upView.setOnClickListener(listener);
    }

    public void setCloseOnClickListener(OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    public void setCloseEnable(boolean enable) {
        closeView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether back goes back through the page's history before leaving the page.
     */
    public boolean isShowToolbar() {
        return showToolbar;
    }

    public void startLoading() {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setProgressBar(int progress) {
        progressBar.setProgress(progress);
        // Reaching 100 hides the line by itself: progress 40 shows it at 40%, and progress 100 or
        // more hides it, so finishLoading is needed only when loading ends short of 100.
        progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }

    public void finishLoading() {
        progressBar.setVisibility(View.GONE);
    }

    public void addMenuView(View menu) {
        // A menu view still attached elsewhere is detached first, since a view can have only one
        // parent; each menu view fills the bar's height.
        if (menu.getParent() instanceof ViewGroup) {
            ((ViewGroup) menu.getParent()).removeView(menu);
        }
        menuContainer.addView(menu, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        menuContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the page's menu buttons.
     */
    public void hideBar() {
        // The views are removed and forgotten; they must be passed to addMenuView again to show.
        menuContainer.removeAllViews();
        menuContainer.setVisibility(View.GONE);
    }

    /**
     * Applies the look a page asks for (Platform.setTitleBarStyle): styles 2 and 3 lay the bar over
     * the page, transparent unless a background is given; tint colours the buttons, titleColor the
     * title, background ("#rrggbb") the bar. Empty or malformed colours are left as they are.
     */
    public void updateState(int style, String tint, String titleColor, String background) {
        // Each colour is applied independently, and a null parse result leaves that part's current
        // colour.
        Integer tintColor = parseColor(tint);
        if (tintColor != null) {
            upView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            closeView.setTextColor(tintColor);
        }
        Integer title = parseColor(titleColor);
        if (title != null) {
            titleView.setTextColor(title);
        }
        Integer backgroundColor = parseColor(background);
        // An explicit background wins over the style: style 1 with "#000000" gives black, style 2
        // with an empty string gives transparent, and any other style without a usable colour
        // keeps the current background.
        if (backgroundColor != null) {
            setBackgroundColor(backgroundColor);
        } else if (style == 2 || style == 3) {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private static Integer parseColor(String color) {
        // Requiring a leading '#' rejects colour names, which Color.parseColor would otherwise
        // accept; a '#' string with the wrong length or bad digits throws
        // IllegalArgumentException, which becomes null.
        if (TextUtils.isEmpty(color) || !color.startsWith("#")) {
            return null;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
