package com.quavafen.view.component;

public abstract class WaveView extends android.view.View {
  public WaveView(android.content.Context c){super(c);}
}
