/*
 * A FrameLayout subclass that only supplies the three standard view constructors so it can be
 * named in XML layouts; it adds no drawing, measuring or touch behaviour of its own.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container of a floating button kept over a page's content; its content comes from the
 * layout.
 */
public class FloatLayout extends FrameLayout {

    public FloatLayout(Context context) {
        super(context);
    }

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
