package com.quavafen.view.component;

public class TabPagerAdapter extends android.support.v4.view.PagerAdapter {
}
