/*
 * A RelativeLayout subclass that behaves like its parent, since each constructor and
 * onFinishInflate only delegate to super, plus a public refresh hook.
 */
package com.quavafen.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class GuidePage extends RelativeLayout {

    /**
     * defStyle names a theme attribute that supplies default styling values.
     */
    public GuidePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GuidePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuidePage(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    // Does nothing by default.
    public void refresh() {
    }

}
