/*
 * A plain holder of the comment bar settings, with one field per setting plus a nested icon type;
 * it does no parsing itself. Numbers stay ints as given, need_animation included, and the icon
 * list is created on first read so callers can always iterate over it or add to it.
 */
package com.quavafen.headline.model;

import java.util.ArrayList;

/**
 * The article page's comment bar as the web page describes it (Platform.setBannerView): the hints
 * of the folded and unfolded input, the longest comment, the icons beside the input, whether the
 * bar slides in, and the JS function told when the input unfolds or folds.
 */
public class CommentViewBean {

    private String normal_hint;
    private String expand_hint;
    private int max_count;
    private int need_animation;
    private String wake_input_callback;
    private ArrayList<IconBean> icon_list;

    public String getNormal_hint() {
        return normal_hint;
    }

    public void setNormal_hint(String normal_hint) {
        this.normal_hint = normal_hint;
    }

    public String getExpand_hint() {
        return expand_hint;
    }

    public void setExpand_hint(String expand_hint) {
        this.expand_hint = expand_hint;
    }

    public int getMax_count() {
        return max_count;
    }

    public void setMax_count(int max_count) {
        this.max_count = max_count;
    }

    public int getNeed_animation() {
        return need_animation;
    }

    public void setNeed_animation(int need_animation) {
        this.need_animation = need_animation;
    }

    public String getWake_input_callback() {
        return wake_input_callback;
    }

    public void setWake_input_callback(String wake_input_callback) {
        this.wake_input_callback = wake_input_callback;
    }

    /**
     * Never null: no icons gives an empty list.
     */
    public ArrayList<IconBean> getIcon_list() {
        // The created list is stored, so icons a caller adds stay in the bean; setting null again
        // brings a new empty list on the next read.
        if (icon_list == null) {
            icon_list = new ArrayList<IconBean>();
        }
        return icon_list;
    }

    public void setIcon_list(ArrayList<IconBean> icon_list) {
        this.icon_list = icon_list;
    }

    /**
     * An icon of the bar. tag_type 1 shows tag as a number badge, 2 loads tag as a badge image.
     * action is handed to the page when the icon is tapped.
     */
    public static class IconBean {

        private String icon;
        private int tag_type;
        private String tag;
        private String action;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getTag_type() {
            return tag_type;
        }

        public void setTag_type(int tag_type) {
            this.tag_type = tag_type;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }
    }
}
