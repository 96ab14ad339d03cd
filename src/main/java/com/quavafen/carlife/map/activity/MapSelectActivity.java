/*
 * Runs the shared map screen in point-selection mode, chosen before initMap.
 */
package com.quavafen.carlife.map.activity;

/**
 * 选点MODE
 */
public class MapSelectActivity extends MapMainActivity {

	@Override
	protected void initMap() {
		mapMode = MODE_SELECT;
		super.initMap();
	}
}
