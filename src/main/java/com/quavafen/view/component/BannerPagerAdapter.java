package com.quavafen.view.component;

public class BannerPagerAdapter extends android.support.v4.view.PagerAdapter {
}
