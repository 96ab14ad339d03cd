/*
 * A LinearLayout that builds its single text line in code and afterwards only swaps that text and
 * its own click listener. setNoDataType is also what makes the view visible.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavafen.quavafen.R;

/**
 * The view shown in place of content that could not be loaded: a line of text, the whole view
 * clickable to try again. Type 1 tells that the network is unavailable, type 2 that loading
 * failed.
 */
public class CarNoDataView extends LinearLayout {

    private TextView messageView;

    public CarNoDataView(Context context) {
        super(context);
        initViews();
    }

    public CarNoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CarNoDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        messageView = new TextView(getContext());
        messageView.setTextColor(Color.GRAY);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER);
        // Starts on the no-network text, the same text that setNoDataType gives for any type but
        // 2.
        messageView.setText(R.string.carlife_network_error_text);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Called with this view when it is clicked.
     */
    public void setRefrshBtClickListner(OnClickListener listener) {
        setOnClickListener(listener);
        // setOnClickListener makes the view clickable even when given null, so clearing the
        // listener has to turn clicking off again.
        if (listener == null) {
            setClickable(false);
        }
    }

    /**
     * Shows the view with the text for type: 1 no network, 2 loading failed.
     */
    public void setNoDataType(int type) {
        // Only 2 picks the loading-failed text; 1, 0 or any other value shows the no-network text.
        messageView.setText(type == 2 ? R.string.request_data_error_tips : R.string.carlife_network_error_text);
        setVisibility(VISIBLE);
    }

    public void setNoDataText(int resId) {
        // Changes only the text, not the visibility; a later setNoDataType replaces it.
        messageView.setText(resId);
    }
}
