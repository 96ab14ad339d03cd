/*
 * Holds one suggestion row whose three positional values arrive through the setters. The getters
 * expose the first value as the keyword and the third as the result count.
 */
package com.quavafen.carlife.bean;

/**
 * One search suggestion, read from a positional row [name, type, count].
 */
public class ListEntry {

    private String first;
    private String second;
    private int third;

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setThird(int third) {
        this.third = third;
    }

    /** The suggested keyword. */
    public String getName() {
        return first;
    }

    /** How many results the keyword finds. */
    public int getCount() {
        return third;
    }
}
