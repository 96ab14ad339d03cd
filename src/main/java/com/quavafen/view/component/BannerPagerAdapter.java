package com.quavafen.view.component;

import android.view.View;

/**
 * The pages of a banner pager, one view a banner.
 */
public class BannerPagerAdapter extends ViewListPagerAdapter {

    public void addView(View view) {
        addPage(view);
    }

    public void clear() {
        clearPages();
    }
}
