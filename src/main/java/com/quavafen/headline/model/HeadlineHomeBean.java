/*
 * Mirrors one feed answer for fastjson, which fills and writes it through the public getters and
 * setters, so each property name is a JSON key; nested static classes give the shapes of the tab,
 * article, guide, red packet and menu icon. HeadlineLoader attaches ads afterwards through
 * setBaiduAdlist, which the JSONField flags keep out of parsing and writing. ArticleBean adds one
 * piece of local state, the clicked flag, which fastjson never reads or writes.
 */
package com.quavafen.headline.model;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.mobad.feeds.NativeResponse;
import com.quavafen.ad.AdInfo;
import com.quavafen.carlife.bean.ServiceItemInfo;

import java.util.List;

/**
 * A headline feed answer (discovery_service 11), read with fastjson: the channel tabs (with the
 * tab list request), the id of the tab the articles belong to, one page of articles, the next
 * page (below 1 when there is none), the menu icon and the red packet of the tab bar. The Baidu
 * native ads are added by HeadlineLoader, not by the server.
 */
public class HeadlineHomeBean {

    private long tab_id;
    private int nextpage;
    /**
     * May be null or empty; CarlifeFragment ignores an answer whose tablist is either.
     */
    private List<HeadlineHomeTabBean> tablist;
    private List<ArticleBean> list;
    private TabMenuIconBean tabmenuicon;
    private TabRedBagBean tabredbag;
    /**
     * Not a server field: null until HeadlineLoader sets it.
     */
    private List<NativeResponse> baiduAdlist;

    public long getTab_id() {
        return tab_id;
    }

    public void setTab_id(long tab_id) {
        this.tab_id = tab_id;
    }

    public int getNextpage() {
        return nextpage;
    }

    public void setNextpage(int nextpage) {
        this.nextpage = nextpage;
    }

    public List<HeadlineHomeTabBean> getTablist() {
        return tablist;
    }

    public void setTablist(List<HeadlineHomeTabBean> tablist) {
        this.tablist = tablist;
    }

    public List<ArticleBean> getList() {
        return list;
    }

    public void setList(List<ArticleBean> list) {
        this.list = list;
    }

    public TabMenuIconBean getTabmenuicon() {
        return tabmenuicon;
    }

    public void setTabmenuicon(TabMenuIconBean tabmenuicon) {
        this.tabmenuicon = tabmenuicon;
    }

    public TabRedBagBean getTabredbag() {
        return tabredbag;
    }

    public void setTabredbag(TabRedBagBean tabredbag) {
        this.tabredbag = tabredbag;
    }

    /**
     * Both flags stop fastjson from filling this from the answer or writing it out.
     */
    @JSONField(serialize = false, deserialize = false)
    public List<NativeResponse> getBaiduAdlist() {
        return baiduAdlist;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setBaiduAdlist(List<NativeResponse> baiduAdlist) {
        this.baiduAdlist = baiduAdlist;
    }

    /**
     * A channel tab: its id, title (ascription) and the action and value of its title item.
     */
    public static class HeadlineHomeTabBean {

        private long id;
        private String ascription;
        private int action;
        private String value;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getAscription() {
            return ascription;
        }

        public void setAscription(String ascription) {
            this.ascription = ascription;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * An article, or a server ad (is_ad 1, described by commonAdsModel). style -1 shows a small
     * image, 4 three images, 6 a big image. action is the launch JSON a tap dispatches.
     */
    public static class ArticleBean {

        private long id;
        private int tag;
        private int is_ad;
        private int style;
        private String title;
        private String source;
        private int reading;
        private String topic;
        private List<String> thumbnails;
        private String action;
        private AdInfo commonAdsModel;
        /**
         * Local state only: setClicked takes no argument, so fastjson has no setter to fill it
         * from JSON, and isClicked is not written.
         */
        private boolean clicked;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getTag() {
            return tag;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }

        public int getIs_ad() {
            return is_ad;
        }

        public void setIs_ad(int is_ad) {
            this.is_ad = is_ad;
        }

        public int getStyle() {
            return style;
        }

        public void setStyle(int style) {
            this.style = style;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public int getReading() {
            return reading;
        }

        public void setReading(int reading) {
            this.reading = reading;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        /**
         * Only the setter is named after the JSON key thumbnails, so fastjson reads that key into
         * this field.
         */
        public void setThumbnails(List<String> thumbnails) {
            this.thumbnails = thumbnails;
        }

        /**
         * The thumbnail addresses, in the order they are shown.
         */
        @JSONField(serialize = false)
        public List<String> getThumbnailArray() {
            return thumbnails;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public AdInfo getCommonAdsModel() {
            return commonAdsModel;
        }

        public void setCommonAdsModel(AdInfo commonAdsModel) {
            this.commonAdsModel = commonAdsModel;
        }

        /**
         * Set on the first tap, so the title is drawn in the read colour.
         */
        @JSONField(serialize = false)
        public boolean isClicked() {
            return clicked;
        }

        public void setClicked() {
            // One-way: nothing in this class clears the flag once it is set.
            clicked = true;
        }
    }

    /**
     * The guide row above the articles: an image.
     */
    public static class HeadlineGuideBean {

        private String img;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }

    /**
     * The red packet on the first tab title: its icon and the tips text it shows.
     */
    public static class TabRedBagBean {

        private String url;
        private String text;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * The menu icon of the tab bar: a service item with its badge, which HeadlineApi hands to the
     * main tab badges.
     */
    public static class TabMenuIconBean extends ServiceItemInfo {

        /**
         * Kept as a raw fastjson JSONObject, so the badge keys pass through unparsed.
         */
        private JSONObject badge;

        public JSONObject getBadge() {
            return badge;
        }

        public void setBadge(JSONObject badge) {
            this.badge = badge;
        }
    }
}
