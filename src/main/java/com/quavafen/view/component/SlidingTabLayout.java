package com.quavafen.view.component;

public abstract class SlidingTabLayout extends android.widget.HorizontalScrollView {
  public SlidingTabLayout(android.content.Context c){super(c);}
}
