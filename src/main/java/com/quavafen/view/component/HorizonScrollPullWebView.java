package com.quavafen.view.component;

public class HorizonScrollPullWebView  {
}
