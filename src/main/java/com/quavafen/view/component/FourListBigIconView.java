package com.quavafen.view.component;

public abstract class FourListBigIconView extends android.widget.FrameLayout {
  public FourListBigIconView(android.content.Context c){super(c);}
}
