/*
 * Carries one server-defined entry as plain state. Builders fill it through the setters and views
 * read it to draw the entry. The four getters marked @Override (id, action, name, value) are the
 * ones ActionItem declares for the code that runs a tap. Nothing here validates or derives a
 * value, so every field keeps its Java default until set, except key, which starts at -1.
 */
package com.quavafen.carlife.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A service entry of the server's lists (home icons, around list, tabs, menus): what it shows
 * (name, icons, animation) and what a tap does (action and value, see ActionItem).
 */
public class ServiceItemInfo implements ActionItem, Serializable {

    /**
     * Fixed, so serialized entries read back as long as the fields stay compatible, instead of
     * relying on a computed id that shifts whenever a member changes.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private int action;
    private String icon;
    private String af_icon;
    private String name;
    private String value;
    private String preValue;
    private String preValueEvent;
    private boolean mustLogin;
    private String animate_img;
    private String touch_action;
    /**
     * The int flags default to 0 until set, so an entry built without them has show_animation,
     * animate_click_mode and newuser_animation all at 0.
     */
    private int show_animation;
    private int animate_click_mode;
    private int newuser_animation;
    /**
     * Null until set. Serializing the entry also serializes this list and every nested entry in
     * it.
     */
    private ArrayList<ServiceItemInfo> secondary_tab_list;
    /** launchParams "key" of a launch_main_tab value, -1 when the value names none. */
    private int key = -1;
    private String size;
    /**
     * Written out with the entry when it is serialized, so whatever is set here must itself be
     * serializable at that point, or writing throws NotSerializableException.
     */
    private AdModelInfo ads_model;
    /** Where the item is shown in its row or list, set by the view that shows it. */
    private int position;
    private String content;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAf_icon() {
        return af_icon;
    }

    public void setAf_icon(String af_icon) {
        this.af_icon = af_icon;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPreValue() {
        return preValue;
    }

    public void setPreValue(String preValue) {
        this.preValue = preValue;
    }

    public String getPreValueEvent() {
        return preValueEvent;
    }

    public void setPreValueEvent(String preValueEvent) {
        this.preValueEvent = preValueEvent;
    }

    public boolean getMustLogin() {
        return mustLogin;
    }

    public void setMustLogin(boolean mustLogin) {
        this.mustLogin = mustLogin;
    }

    public String getAnimate_img() {
        return animate_img;
    }

    public void setAnimate_img(String animate_img) {
        this.animate_img = animate_img;
    }

    public String getTouch_action() {
        return touch_action;
    }

    public void setTouch_action(String touch_action) {
        this.touch_action = touch_action;
    }

    public int getShow_animation() {
        return show_animation;
    }

    public void setShow_animation(int show_animation) {
        this.show_animation = show_animation;
    }

    public int getAnimate_click_mode() {
        return animate_click_mode;
    }

    public void setAnimate_click_mode(int animate_click_mode) {
        this.animate_click_mode = animate_click_mode;
    }

    public int getNewuser_animation() {
        return newuser_animation;
    }

    public void setNewuser_animation(int newuser_animation) {
        this.newuser_animation = newuser_animation;
    }

    public ArrayList<ServiceItemInfo> getSecondary_tab_list() {
        return secondary_tab_list;
    }

    public void setSecondary_tab_list(ArrayList<ServiceItemInfo> secondary_tab_list) {
        this.secondary_tab_list = secondary_tab_list;
    }

    /**
     * Returns -1 for an entry whose key was never set.
     */
    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public AdModelInfo getAds_model() {
        return ads_model;
    }

    public void setAds_model(AdModelInfo ads_model) {
        this.ads_model = ads_model;
    }

    /**
     * Reads 0 until a view has set it.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
