package com.quavafen.view.component;

public abstract class LoadingView extends android.widget.ImageView {
  public LoadingView(android.content.Context c){super(c);}
}
