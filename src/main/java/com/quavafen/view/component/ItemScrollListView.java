package com.quavafen.view.component;

public abstract class ItemScrollListView extends com.handmark.pulltorefresh.library.PullToRefreshListView {
  public ItemScrollListView(android.content.Context c){super(c);}
}
