package com.quavafen.view.component;

public abstract class CarProgressbar extends android.widget.RelativeLayout {
  public CarProgressbar(android.content.Context c){super(c);}
}
