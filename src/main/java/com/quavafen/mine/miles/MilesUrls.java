/*
 * Holds the relative path of the miles service base page as a constant.
 */
package com.quavafen.mine.miles;

public interface MilesUrls {

	
	/** miles常量URL */
	interface MilesPageUrls{
		
		/**miles根页面*/
	    final String BASE_PAGE_URL = "miles_service/pages/milesbase.jsp";
	}
	

	
}
