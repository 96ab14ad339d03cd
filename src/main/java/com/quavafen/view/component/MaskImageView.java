package com.quavafen.view.component;

public abstract class MaskImageView extends android.widget.ImageView {
  public MaskImageView(android.content.Context c){super(c);}
}
