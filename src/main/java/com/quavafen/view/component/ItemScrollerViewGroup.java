package com.quavafen.view.component;

public abstract class ItemScrollerViewGroup extends android.view.ViewGroup {
  public ItemScrollerViewGroup(android.content.Context c){super(c);}
}
