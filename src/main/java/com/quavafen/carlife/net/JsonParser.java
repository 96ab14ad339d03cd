/*
 * Turns server JSON from org.json arrays and objects into the app's beans: service and tab items,
 * badges, filter controls, product and comment lists, gas configs, banners, article entries and
 * theme colours, plus two helpers that build JSON back from maps and action objects. All members
 * are static and the class keeps no state of its own; the one outside effect is that parsing a
 * service item hands the badges of its secondary tabs to the BadgeManager singleton. Most parsers
 * catch JSONException, print it and return what they built so far. Whether missing input yields
 * null or an empty list differs per method, so callers must check each one.
 */
package com.quavafen.carlife.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.quavafen.carlife.badge.BadgeInfo;
import com.quavafen.carlife.badge.BadgeManager;
import com.quavafen.carlife.bean.AdModelInfo;
import com.quavafen.carlife.bean.FilterData;
import com.quavafen.carlife.bean.ListEntry;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.carlife.comment.Comment;
import com.quavafen.carlife.edit.bean.GasConfigBean;
import com.quavafen.carlife.list.product.ProductQuery;
import com.quavafen.carlife.list.product.ShopProduct;
import com.quavafen.gift.CommonBannerInfo;
import com.quavafen.gift.CommonBannerInfo.BannerAppData;
import com.quavafen.gift.HeadlinesBannerInfo;
import com.quavafen.quavafen.AppConstants;
import com.quavafen.quavafen.theme.ThemeConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    /**
     * Values for the style argument of parseHeadlinesBanners; only STYLE_WITH_CONTENT is compared
     * there, so any other number parses headlines without their content text.
     */
    public static int STYLE_SIMPLE = 1;
    public static int STYLE_WITH_CONTENT = 2;

    /**
     * Returns null for a null array, otherwise a list that may be shorter than the input. Each
     * element is parsed inside its own try block, so an element that throws anything is left out
     * while the loop goes on with the next one. Nested secondary_tab_list arrays are parsed by
     * calling this same method recursively.
     */
    public static ArrayList<ServiceItemInfo> parseServiceItems(JSONArray array) {
        ArrayList<ServiceItemInfo> itemList = null;
        if (null != array) {
            itemList = new ArrayList<ServiceItemInfo>();
            for (int index = 0; index < array.length(); index++) {
                try {
                    ServiceItemInfo item = new ServiceItemInfo();
                    JSONObject object = array.getJSONObject(index);

                    // action
                    item.setAction(object.optInt("action"));
                    // 图片地址
                    item.setIcon(object.optString("icon"));
                    item.setAf_icon(object.optString("af_icon"));

                    item.setName(object.optString("name"));
                    // value must hold a JSON object text, because it is parsed further down; an
                    // empty or non-object value throws there and drops the whole item.
                    final String value = object.optString("value");

                    final String preValue = object.optString("pre_value");

                    item.setValue(value);
                    // pre_value is optional, but when it is present it must be valid JSON. Its
                    // "event" field is copied out so callers can read it without parsing the
                    // string again.
                    if (!TextUtils.isEmpty(preValue)) {
                        item.setPreValue(preValue);
                        item.setPreValueEvent(new JSONObject(preValue).optString("event"));
                    }

                    // ID
                    item.setId(object.optLong("id"));
                    // 是否必须登录
                    item.setMustLogin((1 == object.optInt("must_login")));
                    // 动画图片地址
                    item.setAnimate_img(object.optString("animate_img", null));
                    // 动画点击效果
                    item.setTouch_action(object.optString("touch_action"));

                    item.setShow_animation(object.optInt("show_animation"));
                    item.setAnimate_click_mode(object.optInt("animate_click_mode"));
                    item.setNewuser_animation(object.optInt("newuser_animation"));

                    JSONArray secondary_tab_list = object.optJSONArray("secondary_tab_list");
                    // A missing secondary_tab_list gives null here, because the recursive call
                    // returns null for a null array.
                    item.setSecondary_tab_list(parseServiceItems(secondary_tab_list));
                    // Badges are merged before value is parsed, so they stay merged with
                    // BadgeManager even if a later step throws and the item is dropped.
                    BadgeManager.getInstance().mergeBadges(BadgeManager.BadgeType.MAIN_TAB,
                            parseBadgeItems(secondary_tab_list));

                    final JSONObject values = new JSONObject(value);
                    if ("launch_main_tab".equals(values.optString("launch"))) {
                        // When launch is "launch_main_tab", launchParams must be present;
                        // optJSONObject returns null otherwise, and the next line then throws and
                        // the item is dropped. A missing "key" inside it becomes -1.
                        final JSONObject jsonValue = values.optJSONObject("launchParams");
                        item.setKey(jsonValue.optInt("key", -1));
                        item.setSize(jsonValue.optString("size"));
                    }
                    // ads_model is parsed with fastjson into AdModelInfo, separately from the
                    // org.json parsing used for the other fields.
                    item.setAds_model(JSON.parseObject(object.optString("ads_model"), AdModelInfo.class));
                    itemList.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return itemList;
    }

    /**
     * Parses one service item with the same rules as parseServiceItems, except that ads_model is
     * not read. Returns null for null input or when any step throws.
     */
    public static ServiceItemInfo parseServiceItem(JSONObject object) {
        ServiceItemInfo item = null;
        if (object != null) {
            try {
                item = new ServiceItemInfo();
                // action
                item.setAction(object.optInt("action"));
                // 图片地址
                item.setIcon(object.optString("icon"));
                item.setAf_icon(object.optString("af_icon"));

                item.setName(object.optString("name"));
                final String value = object.optString("value");

                final String preValue = object.optString("pre_value");

                // In this method value and preValue are stored together, and only when pre_value
                // is non-empty. value is still parsed below to read the launch parameters either
                // way.
                if (!TextUtils.isEmpty(preValue)) {
                    item.setValue(value);
                    item.setPreValue(preValue);
                    item.setPreValueEvent(new JSONObject(preValue).optString("event"));
                }
                // ID
                item.setId(object.optLong("id"));
                // 是否必须登录
                item.setMustLogin((1 == object.optInt("must_login")));
                // 动画图片地址
                item.setAnimate_img(object.optString("animate_img", null));
                // 动画点击效果
                item.setTouch_action(object.optString("touch_action"));

                item.setShow_animation(object.optInt("show_animation"));
                item.setAnimate_click_mode(object.optInt("animate_click_mode"));
                item.setNewuser_animation(object.optInt("newuser_animation"));

                JSONArray secondary_tab_list = object.optJSONArray("secondary_tab_list");
                item.setSecondary_tab_list(parseServiceItems(secondary_tab_list));
                BadgeManager.getInstance().mergeBadges(BadgeManager.BadgeType.MAIN_TAB,
                        parseBadgeItems(secondary_tab_list));

                final JSONObject values = new JSONObject(value);
                if ("launch_main_tab".equals(values.optString("launch"))) {
                    final JSONObject jsonValue = values.optJSONObject("launchParams");
                    item.setKey(jsonValue.optInt("key", -1));
                    item.setSize(jsonValue.optString("size"));
                }

            } catch (Exception e) {
                e.printStackTrace();
                // a partly parsed item is discarded
                item = null;
            }
        }

        return item;
    }

    /**
     * Returns null for a null array. Entries without a "badge" object are skipped. A
     * JSONException, such as an element that is not an object, ends the loop, and the badges
     * gathered up to then are returned.
     */
    public static ArrayList<BadgeInfo> parseBadgeItems(JSONArray array) {
        if (array == null) {
            return null;
        }

        ArrayList<BadgeInfo> toReturn = new ArrayList<BadgeInfo>();

        try {
            for (int i = 0; i < array.length(); i++) {
                final JSONObject js = array.getJSONObject(i);
                final JSONObject badge = js.optJSONObject("badge");

                if (badge != null) {
                    BadgeInfo badgeToAdd = new BadgeInfo().fromJson(badge);
                    // A badge that carries text is forced into state 2; badges without text keep
                    // whatever state fromJson gave them.
                    if (!TextUtils.isEmpty(badgeToAdd.getText())) {
                        badgeToAdd.setState(2);
                    }
                    // Action and value come from the enclosing entry, not from the badge object.
                    // This ties the badge to the same action and value as the entry it sits on.
                    badgeToAdd.setAction(js.optInt("action"));
                    badgeToAdd.setValue(js.optString("value"));
                    toReturn.add(badgeToAdd);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return toReturn;
    }

    /**
     * Single-object form of parseBadgeItems. Returns null when the object is null or has no
     * "badge" key.
     */
    public static BadgeInfo parseBadgeItem(JSONObject object) {
        BadgeInfo item = null;
        if (object != null) {
            final JSONObject badge = object.optJSONObject("badge");
            if (badge != null) {
                item = new BadgeInfo().fromJson(badge);
                if (!TextUtils.isEmpty(item.getText())) {
                    item.setState(2);
                }
                item.setAction(object.optInt("action"));
                item.setValue(object.optString("value"));
            }
        }

        return item;
    }

    /**
     * Same walk as parseBadgeItems, but every badge gets the fixed action 4 and takes its value
     * from the entry's launch_params string instead of from action and value.
     */
    public static ArrayList<BadgeInfo> parseLaunchParamBadges(JSONArray array) {
        if (array == null) {
            return null;
        }

        ArrayList<BadgeInfo> toReturn = new ArrayList<BadgeInfo>();

        try {
            for (int i = 0; i < array.length(); i++) {
                final JSONObject js = array.getJSONObject(i);
                final JSONObject badge = js.optJSONObject("badge");

                if (badge != null) {
                    BadgeInfo badgeToAdd = new BadgeInfo().fromJson(badge);
                    if (!TextUtils.isEmpty(badgeToAdd.getText())) {
                        badgeToAdd.setState(2);
                    }
                    badgeToAdd.setAction(4);
                    badgeToAdd.setValue(js.optString("launch_params"));
                    toReturn.add(badgeToAdd);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return toReturn;
    }

    /**
     * Builds tab badges keyed by tab id. Unlike the other badge parsers, it leaves the state that
     * fromJson set, even when the badge has text.
     */
    static ArrayList<BadgeInfo> parseTabBadges(JSONArray array) {
        if (array == null) {
            return null;
        }

        ArrayList<BadgeInfo> list = new ArrayList<BadgeInfo>();

        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                final JSONObject badge = jsonObject.optJSONObject("badge");

                if (badge != null) {
                    BadgeInfo item = new BadgeInfo().fromJson(badge);

                    int tabid = jsonObject.optInt("tabid");
                    // Ids of 1000 or more are shifted down once, so both numbering ranges give the
                    // same action. For example, tabid 1003 becomes 3, 5 stays 5, and 2500 becomes
                    // 1500.
                    if (tabid >= 1000) {
                        tabid -= 1000;
                    }

                    item.setAction(tabid);
                    // Every tab badge shares this fixed value string, and the tab is told apart
                    // only by its action.
                    item.setValue("badge_value_tab");
                    list.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Never returns null: a null array gives an empty list. A JSONException stops the loop and
     * keeps the products already added.
     */
    public static ArrayList<ShopProduct> parseListItems(JSONArray array) {
        ArrayList<ShopProduct> itemList = new ArrayList<ShopProduct>();

        if (null != array) {
            try {
                for (int index = 0; index < array.length(); index++) {
                    ShopProduct shopProduct = new ShopProduct();
                    shopProduct.fromJson(array.getJSONObject(index));
                    itemList.add(shopProduct);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return itemList;
    }

    /**
     * Returns null for a null array. Each element is a control group whose "controldata" list is
     * required: getJSONArray throws when it is missing, and that ends the whole loop, keeping only
     * the groups already added.
     */
    public static ArrayList<FilterData> parseControlItems(JSONArray array) {
        ArrayList<FilterData> itemList = null;
        if (array != null) {
            itemList = new ArrayList<FilterData>();
            try {
                for (int index = 0; index < array.length(); index++) {
                    FilterData item = new FilterData();
                    JSONObject object = array.getJSONObject(index);
                    // 加载数据，用于构建item对象
                    item.setControlKey(object.optString("controlkey"));// 类别key
                    item.setControlName(object.optString("controlname"));// 控件类别名
                    item.setStyle(object.optInt("style")); // 控件样式
                    item.setNum(object.optString("num"));// 控件数量

                    JSONArray subArray = object.getJSONArray("controldata");
                    for (int i = 0; i < subArray.length(); i++) {
                        // FilterItem is an inner class, so each one is created through its owning
                        // FilterData instance.
                        FilterData.FilterItem mdatas = item.new FilterItem();
                        JSONObject mobject = subArray.getJSONObject(i);

                        mdatas.setName(mobject.optString("name"));// 项名
                        mdatas.setValue(mobject.optString("value"));// 项的值
                        mdatas.setSubKey(mobject.optString("sub_key")); // 子项列表key
                        mdatas.setIconUrl(mobject.optString("iconurl"));
                        mdatas.setType(mobject.optInt("type"));
                        mdatas.setNum(mobject.optString("num"));

                        // The price range is flattened into one comma-joined string in the order
                        // begin, end, unit. For example, bengin "10", end "20", unit "k" gives
                        // "10,20,k", and missing keys give empty parts such as ",,".
                        JSONObject level_data = mobject.optJSONObject("price_level");
                        if (null != level_data) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(level_data.optString("bengin"));
                            sb.append(",");
                            sb.append(level_data.optString("end"));
                            sb.append(",");
                            sb.append(level_data.optString("unit"));
                            mdatas.setPriceLevel(sb.toString());
                        }

                        // objs nests sub-items only one level deep. The sub-items read neither
                        // price_level nor a further objs list.
                        JSONArray mdataArray = mobject.optJSONArray("objs");
                        if (null != mdataArray) {
                            for (int j = 0; j < mdataArray.length(); j++) {
                                FilterData.FilterItem subItem = item.new FilterItem();
                                JSONObject subObj = mdataArray.getJSONObject(j);

                                subItem.setName(subObj.optString("name"));// 项名
                                subItem.setValue(subObj.optString("value"));// 项的值
                                subItem.setSubKey(subObj.optString("sub_key")); // 子项列表key
                                subItem.setType(subObj.optInt("type"));
                                subItem.setIconUrl(subObj.optString("iconurl"));
                                subItem.setNum(subObj.optString("num"));

                                mdatas.addSubItem(subItem);
                            }
                        }

                        item.addItem(mdatas);
                    }
                    itemList.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return itemList;
    }

    /**
     * array must not be null, because the loop calls length() on it without a check. Each element
     * must itself be an array: positions 0 and 1 are read as strings and position 2 as an int,
     * with missing positions giving "" and 0. For example, ["a","b",3] gives first "a", second
     * "b", third 3.
     */
    static ArrayList<ListEntry> parseStringTriples(JSONArray array) {
        ArrayList<ListEntry> List = new ArrayList<ListEntry>();
        try {
            for (int index = 0; index < array.length(); index++) {
                ListEntry item = new ListEntry();
                JSONArray row = array.getJSONArray(index);
                item.setFirst(row.optString(0));
                item.setSecond(row.optString(1));
                item.setThird(row.optInt(2));
                List.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return List;
    }

    /**
     * Returns null for a null or empty map. Each entry becomes its own one-key object, so {"k":
     * ["x","y"]} turns into [{"k":["x","y"]}]. The order of these objects follows HashMap
     * iteration, which is unspecified. Every list in the map must be non-null, since it is
     * iterated directly.
     */
    public static JSONArray toJsonArray(HashMap<String, ArrayList<String>> map) {

        JSONArray actions = null;

        if (map != null && map.isEmpty() == false) {
            actions = new JSONArray();
            try {
                Iterator<Entry<String, ArrayList<String>>> it = map.entrySet().iterator();
                Map.Entry<String, ArrayList<String>> entry = null;
                while (it.hasNext()) {
                    JSONArray value = new JSONArray();
                    JSONObject object = new JSONObject();
                    entry = it.next();

                    for (String string : entry.getValue()) {
                        value.put(string);
                    }

                    object.put(entry.getKey(), value);

                    actions.put(object);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return actions;
    }

    /**
     * jsonArray must not be null. Elements that are not objects are skipped. A config is kept only
     * when its value string, filled by fromJson, is non-empty.
     */
    public static ArrayList<GasConfigBean> parseGasConfigs(JSONArray jsonArray) {
        ArrayList<GasConfigBean> toReturn = new ArrayList<GasConfigBean>();

        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            if (object != null) {
                GasConfigBean item = new GasConfigBean();
                item.fromJson(object);
                // 过滤
                if (!item.value.isEmpty()) {
                    toReturn.add(item);
                }
            }
        }

        return toReturn;
    }

    /**
     * jsonArray must not be null. Elements that are not objects are skipped, and every object
     * becomes a Comment through its own parseJson.
     */
    public static ArrayList<Comment> parseCommentItems(JSONArray jsonArray) {
        ArrayList<Comment> comments = new ArrayList<Comment>();
        JSONObject obj;
        Comment comment;
        for (int i = 0; i < jsonArray.length(); i++) {
            obj = jsonArray.optJSONObject(i);
            if (obj != null) {
                comment = new Comment();
                comment.parseJson(obj);
                comments.add(comment);
            }
        }
        return comments;
    }

    /**
     * Never returns null. Only show_type 1, a single image banner, and show_type 2, a banner with
     * a list of apps, are kept; any other show_type is dropped. Elements that are not objects are
     * skipped.
     */
    public static ArrayList<CommonBannerInfo> parseBannerInfos(JSONArray array) {
        ArrayList<CommonBannerInfo> retList = new ArrayList<CommonBannerInfo>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = null;

                obj = array.optJSONObject(i);
                if (obj != null) {
                    int showType = obj.optInt("show_type");
                    CommonBannerInfo info = new CommonBannerInfo();
                    info.setAds_model(JSON.parseObject(obj.optString("ads_model"), AdModelInfo.class));
                    info.setShowType(showType);
                    info.setId(obj.optString("id"));
                    info.setTitle(obj.optString("title"));
                    
                    final String preValue = obj.optString("pre_value");
                    // preValue is stored before its JSON is parsed, so a malformed pre_value
                    // leaves preValue set, the event unset, and the banner still kept.
                    if (!TextUtils.isEmpty(preValue)) {
                        try {
                            info.setPreValue(preValue);
                            info.setPreValueEvent(new JSONObject(obj.optString("pre_value")).optString("event"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (showType == 1) {
                        String newImage = obj.optString("new_imgurl");
                        // new_imgurl is preferred, and imgurl is used only when new_imgurl is
                        // missing or empty.
                        String image = TextUtils.isEmpty(newImage) ? obj.optString("imgurl") : newImage;
                        info.setImageUrl(image);
                        info.setLaunchUrl(obj.optString("launch_params"));
                        retList.add(info);
                    } else if (showType == 2) {
                        // extra holds a JSON array encoded as a string, not a nested array. If it
                        // is missing or cannot be parsed, the exception skips the add below, so
                        // the banner is dropped.
                        String extras = obj.optString("extra");
                        JSONArray extraArray;
                        try {
                            extraArray = new JSONArray(extras);

                            if (extraArray != null) {
                                List<BannerAppData> dataList = new ArrayList<CommonBannerInfo.BannerAppData>();
                                for (int j = 0; j < extraArray.length(); j++) {
                                    JSONObject jsonObj = extraArray.optJSONObject(j);
                                    if (jsonObj != null) {
                                        BannerAppData data = new BannerAppData();
                                        String newUrl = jsonObj.optString("new_imgurl");
                                        // Each app entry uses the same new_imgurl-then-imgurl
                                        // fallback as single banners.
                                        String url = TextUtils.isEmpty(newUrl) ? jsonObj.optString("imgurl") : newUrl;
                                        data.setImageUrl(url);
                                        data.setLaunchUrl(jsonObj.optString("launch_params"));
                                        data.setPkgName(jsonObj.optString("pkgname"));
                                        data.setName(jsonObj.optString("name"));
                                        data.setContent(jsonObj.optString("content"));
                                        data.setEndTime(jsonObj.optLong("end_time"));
                                        dataList.add(data);
                                    }
                                }
                                info.setRecomendApps(dataList);
                                retList.add(info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }

        return retList;
    }

    /**
     * Same two show_type branches as parseBannerInfos, but without ads_model or pre_value, and
     * without the new_imgurl fallback. Content is read only when style equals STYLE_WITH_CONTENT.
     */
    static ArrayList<HeadlinesBannerInfo> parseHeadlinesBanners(JSONArray array, int style) {
        ArrayList<HeadlinesBannerInfo> retList = new ArrayList<HeadlinesBannerInfo>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = null;

                try {
                    // An element that cannot be fetched leaves obj null, and that element is
                    // skipped.
                    obj = (JSONObject) array.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (obj != null) {
                    int showType = obj.optInt("show_type");
                    HeadlinesBannerInfo info = new HeadlinesBannerInfo();
                    info.setShowType(showType);
                    info.setTitle(obj.optString("title"));

                    if (style == STYLE_WITH_CONTENT) {
                        info.setContent(obj.optString("content"));
                    }

                    if (showType == 1) {
                        info.setImageUrl(obj.optString("imgurl"));
                        info.setLaunchUrl(obj.optString("launch_params"));
                        retList.add(info);
                    } else if (showType == 2) {
                        String extras = obj.optString("extra");
                        JSONArray extraArray;
                        try {
                            // A missing or unparseable extra string drops this headline through
                            // the catch below.
                            extraArray = new JSONArray(extras);

                            if (extraArray != null) {
                                List<BannerAppData> dataList = new ArrayList<CommonBannerInfo.BannerAppData>();
                                for (int j = 0; j < extraArray.length(); j++) {
                                    JSONObject jsonObj = extraArray.optJSONObject(j);
                                    if (jsonObj != null) {
                                        BannerAppData data = new BannerAppData();
                                        data.setImageUrl(jsonObj.optString("imgurl"));
                                        data.setLaunchUrl(jsonObj.optString("launch_params"));
                                        data.setPkgName(jsonObj.optString("pkgname"));
                                        data.setName(jsonObj.optString("name"));
                                        data.setContent(jsonObj.optString("content"));
                                        data.setEndTime(jsonObj.optLong("end_time"));
                                        dataList.add(data);
                                    }
                                }

                                info.setRecomendApps(dataList);
                                retList.add(info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }
            }
        }

        return retList;
    }

    /**
     * Returns null when the array is null or empty. Article fields are stored in ProductQuery
     * setters whose names differ from the JSON keys: title goes to keyword, img to category,
     * publish_time to city, and so on, as listed below. Readers of the result must follow this
     * same mapping.
     */
    static ArrayList<ProductQuery> parseArticleItems(JSONArray jsonArray) {
        ArrayList<ProductQuery> arrayList = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            arrayList = new ArrayList<ProductQuery>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                if (object != null) {
                    ProductQuery productQuery = new ProductQuery();
                    productQuery.setQueryId(object.optInt("id"));
                    productQuery.setKeyword(object.optString("title"));
                    productQuery.setCategory(object.optString("img"));
                    productQuery.setCity(object.optString("publish_time"));
                    productQuery.setDistrict(object.optString("summary"));
                    productQuery.setSortField(object.optString("source"));
                    productQuery.setPageIndex(object.optInt("style"));
                    productQuery.setPageSize(object.optInt("tag"));
                    productQuery.setSortOrder(object.optInt("reading"));
                    // Each of these three lists is null when its key is missing or empty, because
                    // parseStringList returns null in both cases.
                    productQuery.setBrandIds(parseStringList(object.optJSONArray("thumb_list")));
                    productQuery.setTagIds(parseStringList(object.optJSONArray("show_stat_list")));
                    productQuery.setCategoryIds(parseStringList(object.optJSONArray("click_stat_list")));
                    productQuery.setStartDate(object.optString("action"));
                    productQuery.setEndDate(object.optString("html"));
                    productQuery.setSource(object.optString("share_url"));
                    productQuery.setTotalCount(object.optInt("type"));
                    arrayList.add(productQuery);
                }
            }
        }

        return arrayList;
    }

    /**
     * Returns null for a null or empty array, otherwise one string per element. optString turns
     * non-string elements into their text form.
     */
    private static ArrayList<String> parseStringList(JSONArray jsonArray) {
        ArrayList<String> arrayList = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            arrayList = new ArrayList<String>();
            for (int j = 0; j < jsonArray.length(); j++) {
                arrayList.add(jsonArray.optString(j));
            }
        }

        return arrayList;
    }

    /**
     * Returns null only for a null object. All three keys are required, and they are read before
     * any setter runs. If one is missing, the ThemeConfig is still returned, but with none of
     * these fields set.
     */
    public static ThemeConfig parseTextStyle(JSONObject object) {
        ThemeConfig style = null;
        if (object != null) {
            style = new ThemeConfig();
            String textColorStr;

            try {
                textColorStr = object.getString("text_color");
                String highlightColorStr = object.getString("motion_color");
                int enable = object.getInt("motion_enable");
                style.setSecondaryColor(highlightColorStr);
                style.setPrimaryColor(textColorStr);
                // Any non-zero motion_enable turns the setting on, so 0 gives false while 1 or 2
                // give true.
                style.setEnabled((enable != 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return style;
    }

    /**
     * Returns null for null input. The three nested action objects are changed in place, so the
     * caller's obj sees the added keys too. Each one gets action 4 and a value copied from its
     * launch_params.
     */
    public static JSONArray buildActionArray(JSONObject obj) {
        JSONArray arrayObj = null;

        if (obj != null) {
            arrayObj = new JSONArray();
            JSONObject coin_action = (JSONObject) obj.opt("coin_action");
            JSONObject coupon_action = (JSONObject) obj.opt("coupon_action");
            JSONObject gas_action = (JSONObject) obj.opt("gas_action");
            // get throws when launch_params is missing. The catch then stops the remaining
            // updates: if coin_action lacks it, coin_action already has action 4 but no value, and
            // coupon and gas are left untouched.
            try {

                if (coin_action != null) {
                    coin_action.put("action", 4);
                    coin_action.put("value", coin_action.get("launch_params"));
                }
                if (coupon_action != null) {
                    coupon_action.put("action", 4);
                    coupon_action.put("value", coupon_action.get("launch_params"));
                }
                if (gas_action != null) {
                    gas_action.put("action", 4);
                    gas_action.put("value", gas_action.get("launch_params"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // All three are appended in the fixed order coin, coupon, gas, including any that are
            // null because their key was absent.
            arrayObj.put(coin_action);
            arrayObj.put(coupon_action);
            arrayObj.put(gas_action);
        }
        return arrayObj;
    }
    
    private static boolean isInWhitelist(String tabId) {
        return AppConstants.TabNames.TAB_NAMES.contains(tabId);
    }
}
