package com.quavafen.view.component;

public abstract class HorizonScrollPullToRefreshWebView extends com.handmark.pulltorefresh.library.PullToRefreshBase<HorizonScrollWebView> {
  public HorizonScrollPullToRefreshWebView(android.content.Context c){super(c);}
}
