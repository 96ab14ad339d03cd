package com.quavafen.view.component;

public abstract class QuavafenHeaderLayout extends com.handmark.pulltorefresh.library.internal.LoadingLayout {
  public QuavafenHeaderLayout(android.content.Context c){super(c);}
}
