package com.quavafen.carlife.bean;

/**
 * One search suggestion, read from a positional row [name, type, count].
 */
public class ListEntry {

    private String first;
    private String second;
    private int third;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public int getThird() {
        return third;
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
