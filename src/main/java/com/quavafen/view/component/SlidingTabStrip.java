package com.quavafen.view.component;

public abstract class SlidingTabStrip extends android.widget.LinearLayout {
  public SlidingTabStrip(android.content.Context c){super(c);}
}
