/*
 * A Serializable holder of one server entry whose equality looks only at the id, image and launch
 * JSON, so the title, type and tracking data can differ between equal entries.
 */
package com.quavafen.gift;

import com.quavafen.carlife.bean.AdModelInfo;
import com.quavafen.utils.StringUtils;

import java.io.Serializable;

/**
 * One gift or banner entry of the server: its id, title, show type (1 image, 2 recommended apps),
 * image, launch JSON ("launch_params"), pre-value event and ad tracking model.
 */
public class GiftDataInfo implements Serializable {

    /**
     * Keeping this value fixed lets earlier serialised forms still be read after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    private String mId;
    private String mTitle;
    private int mShowType;
    private String mImageUrl;
    private String mLaunchUrl;
    private String mPreValue;
    private String mPreValueEvent;
    private AdModelInfo mAdsModel;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getShowType() {
        return mShowType;
    }

    public void setShowType(int showType) {
        mShowType = showType;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getLaunchUrl() {
        return mLaunchUrl;
    }

    public void setLaunchUrl(String launchUrl) {
        mLaunchUrl = launchUrl;
    }

    public String getPreValue() {
        return mPreValue;
    }

    public void setPreValue(String preValue) {
        mPreValue = preValue;
    }

    public String getPreValueEvent() {
        return mPreValueEvent;
    }

    public void setPreValueEvent(String preValueEvent) {
        mPreValueEvent = preValueEvent;
    }

    public AdModelInfo getAds_model() {
        return mAdsModel;
    }

    public void setAds_model(AdModelInfo adsModel) {
        mAdsModel = adsModel;
    }

    /**
     * Equal when the id, image and launch JSON match.
     */
    @Override
    public boolean equals(Object data) {
        if (data instanceof GiftDataInfo) {
            GiftDataInfo other = (GiftDataInfo) data;
            // Example: two entries with the same id, image and launch JSON but different titles
            // compare equal.
            return StringUtils.equal(mId, other.mId)
                    && StringUtils.equal(mImageUrl, other.mImageUrl)
                    && StringUtils.equal(mLaunchUrl, other.mLaunchUrl);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Only the id is hashed; equal entries share their id and therefore their hash, and a null
        // id hashes to 0.
        return mId == null ? 0 : mId.hashCode();
    }

    @Override
    public String toString() {
        // The pre-value, its event and the ad model are left out of the text.
        return "mId = " + mId + " mTitle = " + mTitle + " mShowType = " + mShowType
                + " mImageUrl = " + mImageUrl + " mLaunchUrl = " + mLaunchUrl;
    }
}
