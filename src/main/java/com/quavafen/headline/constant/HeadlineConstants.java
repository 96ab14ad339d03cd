/*
 * Shared constants for the headline feed: tab limit, ad spacing, first-page and later-page sizes,
 * and the Baidu native ad placement ids.
 */
package com.quavafen.headline.constant;

public interface HeadlineConstants {
    interface FeedDefaults {
        int MAX_TAB_COUNT = 6;

        int AD_INTERVAL = 4;

        int PAGE_SIZE_FIRST=26;
        int PAGE_SIZE=20;
    }

    interface AdPlacementIds {
        String BAIDU_APP_ID ="YOUR_BAIDU_AD_PLACE_ID";
        String BAIDU_APP_ID_BACKUP ="YOUR_BAIDU_AD_PLACE_ID_BACKUP";
    }
}
