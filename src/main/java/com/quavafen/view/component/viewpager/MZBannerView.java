package com.quavafen.view.component.viewpager;

public class MZBannerView<T> extends android.widget.RelativeLayout {
  public MZBannerView(android.content.Context c){super(c);}
}
