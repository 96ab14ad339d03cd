/*
 * A plain holder for one home response, filled through its setters and read through its getters.
 * Every list and object starts as null and stays null until it is set, so readers have to check it
 * before use. Getters return the stored lists themselves, so a change a caller makes reaches this
 * bean. The icon, around and right-image entries share the ServiceItemInfo type, and the home
 * pop-up and float actions share BaseDialogInfo.
 */
package com.quavafen.carlife.bean;

import com.quavafen.account.bean.BaseDialogInfo;
import com.quavafen.carlife.badge.BadgeInfo;
import com.quavafen.carlife.list.product.ProductQuery;
import com.quavafen.gift.CommonBannerInfo;

import java.util.ArrayList;

/**
 * The carlife home data of one response: banners, small icons, the around list, the ad page,
 * the bell at the top right, the home pop-up and float button actions, the badges, and the info
 * feed rows below the header.
 */
public class CarlifeBean {

    private ArrayList<CommonBannerInfo> bannerDatas;
    private ArrayList<ServiceItemInfo> iconList;
    private ArrayList<ServiceItemInfo> aroundList;
    /**
     * Kept as the raw string it was given; this class neither parses nor checks it.
     */
    private String adH5Content;
    private ServiceItemInfo rightImgInfo;
    private BaseDialogInfo homePopAction;
    private BaseDialogInfo floatAction;
    /** "show_popup" of the response: 1 shows the home pop-up. */
    private int showPopupAction;
    private ArrayList<BadgeInfo> badgeInfoList;
    /**
     * The ProductQuery rows shown below the header.
     */
    private ArrayList<ProductQuery> infoList;

    public ArrayList<CommonBannerInfo> getBannerDatas() {
        return bannerDatas;
    }

    public void setBannerDatas(ArrayList<CommonBannerInfo> bannerDatas) {
        this.bannerDatas = bannerDatas;
    }

    public ArrayList<ServiceItemInfo> getIconList() {
        return iconList;
    }

    public void setIconList(ArrayList<ServiceItemInfo> iconList) {
        this.iconList = iconList;
    }

    public ArrayList<ServiceItemInfo> getAroundList() {
        return aroundList;
    }

    public void setAroundList(ArrayList<ServiceItemInfo> aroundList) {
        this.aroundList = aroundList;
    }

    public String getAdH5Content() {
        return adH5Content;
    }

    public void setAdH5Content(String adH5Content) {
        this.adH5Content = adH5Content;
    }

    public ServiceItemInfo getRightImgInfo() {
        return rightImgInfo;
    }

    public void setRightImgInfo(ServiceItemInfo rightImgInfo) {
        this.rightImgInfo = rightImgInfo;
    }

    public BaseDialogInfo getHomePopAction() {
        return homePopAction;
    }

    public void setHomePopAction(BaseDialogInfo homePopAction) {
        this.homePopAction = homePopAction;
    }

    public BaseDialogInfo getFloatAction() {
        return floatAction;
    }

    public void setFloatAction(BaseDialogInfo floatAction) {
        this.floatAction = floatAction;
    }

    public int getShowPopupAction() {
        return showPopupAction;
    }

    public void setShowPopupAction(int showPopupAction) {
        this.showPopupAction = showPopupAction;
    }

    public ArrayList<BadgeInfo> getBadgeInfoList() {
        return badgeInfoList;
    }

    public void setBadgeInfoList(ArrayList<BadgeInfo> badgeInfoList) {
        this.badgeInfoList = badgeInfoList;
    }

    public ArrayList<ProductQuery> getInfoList() {
        return infoList;
    }

    public void setInfoList(ArrayList<ProductQuery> infoList) {
        this.infoList = infoList;
    }
}
