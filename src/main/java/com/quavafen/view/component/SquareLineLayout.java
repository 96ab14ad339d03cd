package com.quavafen.view.component;

public abstract class SquareLineLayout extends android.widget.LinearLayout {
  public SquareLineLayout(android.content.Context c){super(c);}
}
