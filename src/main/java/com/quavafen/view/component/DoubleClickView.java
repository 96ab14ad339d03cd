package com.quavafen.view.component;

public abstract class DoubleClickView extends android.widget.RelativeLayout {
  public DoubleClickView(android.content.Context c){super(c);}
}
