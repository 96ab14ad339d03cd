/*
 * Describes one filter category and its choices in the form the filter UI reads them. Callers fill
 * it through the setters and addItem. The filter bar reads getName and getFilterType, and the
 * lists read getCategories and each item's getFilterValues as (name, count) rows. Advanced-panel
 * items hold their own choices as children and their own key, and price-range items carry a
 * "begin,end,unit" string instead of a value. FilterItem is an inner, non-static class, so each
 * item is created through an existing category, as category.new FilterItem().
 */
package com.quavafen.carlife.bean;

import android.support.v4.util.Pair;

import java.util.ArrayList;

/**
 * One filter category of a list or map ("controllist" entry): its key, its name on the filter
 * bar, its style (1 one list, 2 two lists, 3 advanced panel) and its items. The values the user
 * picks are sent back under the category key (the advanced panel: under each item's key).
 */
public class FilterData {

    private String controlKey;
    private String controlName;
    private int style;
    /**
     * The category's own count, kept apart from the items' counts; nothing here sums them.
     */
    private String num;
    /**
     * Starts empty rather than null, so getItems and getCategories work on a category nobody has
     * filled.
     */
    private ArrayList<FilterItem> items = new ArrayList<FilterItem>();

    /**
     * One choice of a category, or one section of the advanced panel with its own choices.
     */
    public class FilterItem {

        private String name;
        private String value;
        private String subKey;
        private String iconUrl;
        private int type;
        private String num;
        /** "begin,end,unit" of a price range item. */
        private String priceLevel;
        /**
         * Also never null, so an item with no children gives an empty getFilterValues list.
         */
        private ArrayList<FilterItem> children = new ArrayList<FilterItem>();

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setSubKey(String subKey) {
            this.subKey = subKey;
        }

        /** The key the values chosen in this item are sent under. */
        public String getKey() {
            return subKey;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public void setPriceLevel(String priceLevel) {
            this.priceLevel = priceLevel;
        }

        /** The price range of a range item, as "begin,end,unit". */
        public String getValues() {
            return priceLevel;
        }

        public void addSubItem(FilterItem item) {
            children.add(item);
        }

        public ArrayList<FilterItem> getChildItems() {
            return children;
        }

        /** The child choices as (name, count) rows, in the order of getChildItems. */
        public ArrayList<Pair<String, String>> getFilterValues() {
            // A new list on each call, built from the children as they are at that moment, so a
            // later addSubItem does not show up in an earlier result.
            ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
            for (FilterItem child : children) {
                list.add(new Pair<String, String>(child.getName(), child.getNum()));
            }
            return list;
        }
    }

    public void setControlKey(String controlKey) {
        this.controlKey = controlKey;
    }

    /** The key the chosen values of this category are sent under. */
    public String getKey() {
        return controlKey;
    }

    public void setControlName(String controlName) {
        this.controlName = controlName;
    }

    /** The category's name on the filter bar. */
    public String getName() {
        return controlName;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /** 1 one list, 2 two lists, 3 advanced panel. */
    public int getFilterType() {
        return style;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void addItem(FilterItem item) {
        items.add(item);
    }

    public ArrayList<FilterItem> getItems() {
        return items;
    }

    /** The items as (name, count) rows, in the order of getItems. */
    public ArrayList<Pair<String, String>> getCategories() {
        // Built fresh each time, like getFilterValues. A missing count stays null in the pair: an
        // item named "SUV" that never got setNum gives (SUV, null).
        ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
        for (FilterItem item : items) {
            list.add(new Pair<String, String>(item.getName(), item.getNum()));
        }
        return list;
    }
}
