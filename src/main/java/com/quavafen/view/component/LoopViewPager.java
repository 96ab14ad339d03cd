package com.quavafen.view.component;

public abstract class LoopViewPager extends android.support.v4.view.ViewPager {
  public LoopViewPager(android.content.Context c){super(c);}
}
