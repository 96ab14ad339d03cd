/*
 * Holds a relative page path constant for the gas service, including a tab query parameter.
 */
package com.quavafen.mine.gas;

public interface GasServiceUrls {
	
	interface GasPageUrls{
		
		final String MIX_SECURE_URL = "gas_service/pages/gas_mix_secure/index.jsp?tab=2";
	}
}
