package com.quavafen.view.component;

public abstract class IndicatorView extends android.view.View {
  public IndicatorView(android.content.Context c){super(c);}
}
