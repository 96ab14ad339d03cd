package com.quavafen.view.component;

public abstract class AverageLayout extends android.widget.LinearLayout {
  public AverageLayout(android.content.Context c){super(c);}
}
