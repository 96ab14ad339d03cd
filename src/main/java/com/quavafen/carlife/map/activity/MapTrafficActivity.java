/*
 * Runs the shared map screen in traffic mode, chosen before initMap.
 */
package com.quavafen.carlife.map.activity;

public class MapTrafficActivity extends MapMainActivity {

	@Override
	protected void initMap() {
		mapMode = MODE_TRAFFIC;
		super.initMap();
	}
}
