package com.quavafen.view.component;

public abstract class BigIconView extends android.widget.FrameLayout {
  public BigIconView(android.content.Context c){super(c);}
}
