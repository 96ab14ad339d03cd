package com.quavafen.view.component;

public class PagerViewPool extends android.support.v4.view.PagerAdapter {
}
