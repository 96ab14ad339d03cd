/*
 * A vertical LinearLayout built in code: an indeterminate spinner on top, and below it a text line
 * that takes no space until setProgressText is given non-empty text.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading indicator shown while a page's content loads, with an optional line of text below.
 */
public class CarProgressbar extends LinearLayout {

    private TextView progressText;

    public CarProgressbar(Context context) {
        super(context);
        initViews();
    }

    public CarProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CarProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(getContext());
        // Indeterminate, so it spins without a progress value; nothing here ever sets one.
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        progressText = new TextView(getContext());
        progressText.setTextColor(Color.GRAY);
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        progressText.setGravity(Gravity.CENTER);
        // GONE, not INVISIBLE, so without text the spinner alone is centred.
        progressText.setVisibility(View.GONE);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // An 8dp gap below the spinner, converted to pixels and truncated: 24px at density 3.
        textParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        addView(progressText, textParams);
    }

    /**
     * Empty text hides the line.
     */
    public void setProgressText(String text) {
        progressText.setText(text);
        // TextUtils.isEmpty is true for null as well as for "", so both hide the line; any other
        // text, even spaces, shows it.
        progressText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
