package com.quavafen.view.component;

public abstract class SlideLayer extends android.widget.FrameLayout {
  public SlideLayer(android.content.Context c){super(c);}
}
