package com.quavafen.view.component;

public abstract class HorizonScrollWebView extends com.tencent.smtt.sdk.WebView {
  public HorizonScrollWebView(android.content.Context c){super(c);}
}
