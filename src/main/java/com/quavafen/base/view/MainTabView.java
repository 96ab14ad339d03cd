package com.quavafen.base.view;

public class MainTabView extends android.widget.LinearLayout {
  public MainTabView(android.content.Context c){super(c);}
}
