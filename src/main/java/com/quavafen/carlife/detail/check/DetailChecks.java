/*
 * Static checks and one string helper read fields of a ServiceDetailBean to decide what a detail
 * screen has: whether a list is empty, whether any gas price is zero, whether shop info is
 * incomplete for a given detail type, and whether any recommend item other than type 6 exists. The
 * methods keep no state and do not depend on each other, and none of them checks the bean itself
 * for null.
 */
package com.quavafen.carlife.detail.check;

import android.text.TextUtils;

import com.quavafen.carlife.detail.data.ServiceDetailBean;
import com.quavafen.carlife.edit.bean.GasStationPriceBean;
import com.quavafen.carlife.edit.bean.OfferOptionInfo;
import com.quavafen.utils.StringUtils;

import java.util.ArrayList;

public class DetailChecks {

    /** 判断图片列表是否为空 */
    public static boolean isImageListEmpty(ServiceDetailBean bean) {
        // Returns whether curPrice is empty; curPrice must be non-null, since isEmpty is called on
        // it directly.
        return bean.curPrice.isEmpty();
    }

    /** 存在免费的价格？ */
    public static boolean hasFreePrice(ServiceDetailBean bean) {
        boolean hasFree = false;

        // Scans every entry without stopping at the first match, so the result is true if any
        // price equals 0; a null gasPrices list throws.
        for (GasStationPriceBean priceBean: bean.gasPrices) {
            if (priceBean.price == 0)
                hasFree = true;
        }
        return hasFree;
    }

    /** 判断团购列表是否为空 */
    public static boolean isGrouponListEmpty(ServiceDetailBean bean) {
        // True when phones is null or has no entries.
        return bean.phones == null || bean.phones.isEmpty();
    }

    /** 判断商家品牌类型是否为零 */
    public static boolean isTypeZero(ServiceDetailBean bean) {
        return bean.brandId == 0;
    }

    /** 判断是否存在商家信息不完整 */
    public static boolean isInfoIncomplete(ServiceDetailBean bean, int detailType) {
        boolean hasIncomplete;
        // An empty shop name or opening time marks the info incomplete for any detail type, before
        // the type-specific checks run.
        if (TextUtils.isEmpty(bean.shopName) ||
                TextUtils.isEmpty(bean.opTime)) {
            hasIncomplete = true;
        } else if (detailType == 1) {
            // 车位：车位类型为空、含类型 100 或未填车位数量
            if (bean.parkTypes == null ||
                    bean.parkTypes.isEmpty() ||
                    bean.parkTypes.contains(100) ||
                    bean.parkSpaceType == 0) {
                hasIncomplete = true;
            } else {
                hasIncomplete = false;
            }
        } else {
            // For every type other than 1, the info is incomplete when the introduction is empty
            // or there are no plugin ids; e.g. type 2 with name, time and introduction set but an
            // empty pluginIds returns true.
            if (TextUtils.isEmpty(bean.introduce) ||
                    bean.pluginIds == null ||
                    bean.pluginIds.isEmpty()) {
                hasIncomplete = true;
            } else {
                hasIncomplete = false;
            }
        }
        return hasIncomplete;
    }

    /** 是否存在支持优惠的服务项目 */
    public static boolean hasOfferOptions(ServiceDetailBean bean) {
        ArrayList<OfferOptionInfo> offers = new ArrayList<OfferOptionInfo>();
        // Items of type 6 are skipped, so the result is true only if recommends holds an item of
        // another type; e.g. types [6, 2] give true, while [6, 6] or a null list give false.
        if (bean.recommends != null) {
            for (ServiceDetailBean.ServiceItem item : bean.recommends) {
                if (item.type == 6) {
                    continue;
                }
                OfferOptionInfo offer = new OfferOptionInfo();
                offer.content = item.content;
                offer.id = item.id;
                offers.add(offer);
            }
        }
        return !offers.isEmpty();
    }

    /**
     * Returns the text between the first and second split marker, passed through
     * StringUtils.filterHtml, or an empty string when the marker is absent; str must be non-null.
     */
    public static String extractSplitPart(String str) {
        String SPLIT_FLAG = "<!--split-->";
        String exact = "";
        if (str.indexOf(SPLIT_FLAG) >= 0) {
            // Limit -1 keeps trailing empty strings, so "abc<!--split-->" yields ["abc", ""] and
            // parts[1] exists; the marker has no regex metacharacters, so split matches it
            // literally.
            String[] parts = str.split(SPLIT_FLAG, -1);
            exact = StringUtils.filterHtml(parts[1]);
        }
        return exact;
    }
}
