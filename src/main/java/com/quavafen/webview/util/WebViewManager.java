/*
 * Holds one lazily created MessageDispatcher for webview code; release clears it and drops the
 * instance, so getInstance then builds a new one.
 */
package com.quavafen.webview.util;

import com.quavafen.base.message.MessageDispatcher;

public class WebViewManager extends MessageDispatcher {

	
	private static WebViewManager instance;
	
	private WebViewManager(){
		super();
		
	}
	
	public static synchronized WebViewManager getInstance(){
		if(instance == null){
			
			instance = new WebViewManager();
			
		}
		
		return instance;
		
	}
	
	public static synchronized void release(){
		
		if(instance != null){
			
			instance.clear();
			
			instance = null;
		}
		
	}
	
	
	
}
