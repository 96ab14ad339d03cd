/*
 * Holds no fields or logic; its only member is an empty public constructor.
 */
package com.quavafen.utils;

public class ReservedUtils {
    public ReservedUtils() {
    }
}
