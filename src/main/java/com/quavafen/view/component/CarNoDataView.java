package com.quavafen.view.component;

public abstract class CarNoDataView extends android.widget.RelativeLayout {
  public CarNoDataView(android.content.Context c){super(c);}
}
