package com.quavafen.view.component;

public abstract class IconImageView extends android.widget.ImageView {
  public IconImageView(android.content.Context c){super(c);}
}
