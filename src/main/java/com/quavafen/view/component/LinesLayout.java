package com.quavafen.view.component;

public abstract class LinesLayout extends android.view.ViewGroup {
  public LinesLayout(android.content.Context c){super(c);}
}
