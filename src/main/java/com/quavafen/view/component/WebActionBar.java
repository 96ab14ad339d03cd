package com.quavafen.view.component;

public abstract class WebActionBar extends android.widget.RelativeLayout {
  public WebActionBar(android.content.Context c){super(c);}
}
