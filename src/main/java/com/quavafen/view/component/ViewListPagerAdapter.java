package com.quavafen.view.component;

public class ViewListPagerAdapter extends android.support.v4.view.PagerAdapter {
}
