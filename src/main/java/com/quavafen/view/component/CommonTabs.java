package com.quavafen.view.component;

public abstract class CommonTabs extends android.widget.LinearLayout {
  public CommonTabs(android.content.Context c){super(c);}
}
