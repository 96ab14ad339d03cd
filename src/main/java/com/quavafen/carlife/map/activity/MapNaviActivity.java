/*
 * Runs the shared map screen in navigation mode, chosen before initMap.
 */
package com.quavafen.carlife.map.activity;

/**
 * 导航MODE
 */
public class MapNaviActivity extends MapMainActivity {

	@Override
	protected void initMap() {
		mapMode = MODE_NAVI;
		super.initMap();
	}

}
