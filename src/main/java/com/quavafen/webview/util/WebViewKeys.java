/*
 * Integer keys fixed at class initialization as JsCallFormatter.hashKey of string literals.
 */
package com.quavafen.webview.util;

public interface WebViewKeys {

	interface HashKeys{
		
		public int orderEffective = JsCallFormatter.hashKey("order_effective");
		public int exchangeViolateVipSuccess = JsCallFormatter.hashKey("exchange_violate_vip_success");
		
	}
	
}
