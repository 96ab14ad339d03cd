/*
 * Gives the router four things about a tapped entry: its id, its display name, its action code and
 * the value that action acts on.
 */
package com.quavafen.carlife.bean;

/**
 * Something a tap can act on: the action code tells what it opens (2: a web page at the value,
 * 4: the launch JSON held in the value) and the value carries the target.
 */
public interface ActionItem {

    long getId();

    String getName();

    int getAction();

    String getValue();
}
