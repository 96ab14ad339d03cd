/*
 * Holds one list entry as a mutable bean whose id, name, action code and value are exposed through
 * the ActionItem methods, so code that dispatches on ActionItem can open it like other items;
 * description is reachable only through this class. Nothing is checked or defaulted, so unset
 * strings stay null and numbers stay zero.
 */
package com.quavafen.carlife.list.product;

import com.quavafen.carlife.bean.ActionItem;

public class ProductEntry implements ActionItem {

    private long id;
    private String name;
    private String description;

    // the action code tells what the item opens (2: web page)
    private int actionCode;
    private String value;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the value given to setActionCode, or 0 until it is called.
     */
    @Override
    public int getAction() {
        return actionCode;
    }

    /**
     * the action code tells what the item opens (2: web page)
     */
    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    @Override
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
