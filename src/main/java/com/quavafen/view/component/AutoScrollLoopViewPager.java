package com.quavafen.view.component;

public abstract class AutoScrollLoopViewPager extends LoopViewPager {
  public AutoScrollLoopViewPager(android.content.Context c){super(c);}
}
