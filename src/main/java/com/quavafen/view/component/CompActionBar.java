package com.quavafen.view.component;

public abstract class CompActionBar extends android.widget.RelativeLayout {
  public CompActionBar(android.content.Context c){super(c);}
}
