/*
 * A LinearLayout whose constructors only pass through to the parent; HeadLineSwitcher inflates it
 * as the root of each headline page and casts it to this type.
 */
package com.quavafen.carlife.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HeadLineView extends LinearLayout {
    public HeadLineView(Context context) {
        super(context);
    }

    public HeadLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public HeadLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
