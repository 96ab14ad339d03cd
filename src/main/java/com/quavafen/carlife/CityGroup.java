/*
 * Holds a title and a growing list of items for one section of a list. The row counting in
 * getItemCount and getItemAt lets an adapter flatten several groups into a single run of rows, one
 * title row per group followed by its items.
 */
package com.quavafen.carlife;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A titled section of an indexed list (cities by letter, car brands by letter, car series). As
 * rows it counts its title first: row 0 is the title, row i is item i - 1.
 */
public class CityGroup<T> {

    private String title;
    /**
     * Created with the group, so it is never null.
     */
    private ArrayList<T> items = new ArrayList<T>();

    public CityGroup(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void addItems(Collection<? extends T> list) {
        // A null collection is ignored rather than failing.
        if (list != null) {
            items.addAll(list);
        }
    }

    public ArrayList<T> getItems() {
        // This is the group's own list, so changes a caller makes to it show up in the group's
        // rows.
        return items;
    }

    /** The rows of this section: the title row and one row per item. */
    public int getItemCount() {
        return items.size() + 1;
    }

    /** Row 0 gives the title, row i the item i - 1. */
    public Object getItemAt(int position) {
        // A position past the last item throws from the list.
        return position == 0 ? title : items.get(position - 1);
    }
}
