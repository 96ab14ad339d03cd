/*
 * A BigIconView that changes nothing but the value returned by getIconSizeDp, so all its other
 * behaviour comes from BigIconView.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A service entry of the home header's row of four: like BigIconView with a smaller icon.
 */
public class FourListBigIconView extends BigIconView {

    public FourListBigIconView(Context context) {
        super(context);
    }

    public FourListBigIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FourListBigIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Overrides the package-private size hook, returning 40 in place of BigIconView's value.
     */
    @Override
    int getIconSizeDp() {
        return 40;
    }
}
