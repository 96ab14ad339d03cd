package com.quavafen.view.component;

public abstract class FloatLayout extends android.widget.FrameLayout {
  public FloatLayout(android.content.Context c){super(c);}
}
