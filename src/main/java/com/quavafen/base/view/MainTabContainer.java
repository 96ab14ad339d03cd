package com.quavafen.base.view;

public class MainTabContainer extends android.widget.LinearLayout {
  public MainTabContainer(android.content.Context c){super(c);}
}
