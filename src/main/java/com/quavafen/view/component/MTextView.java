package com.quavafen.view.component;

public abstract class MTextView extends android.widget.TextView {
  public MTextView(android.content.Context c){super(c);}
}
