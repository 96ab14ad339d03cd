package com.quavafen.view.component;

public class CallTipPopup  {
}
