/*
 * A checked exception for bundle update steps that carries a numeric step code, which callers read
 * with getCode. The one-argument constructor builds its message from the code, so code 10 reads
 * "bundle update failed: 10".
 */
package com.quavafen.reactnative.exception;

/**
 * A failed step of a bundle update, with its code: 0 a bad bundle that could not be rolled back,
 * 1 the download could not be saved, 2 no update info, 3 no bundle name, 4 the query could not be
 * built, 8 the bundle could not be written, 9 or created, 10 the download could not be merged,
 * 14 the bundle directory could not be made, 15 it is missing.
 */
public class BundleUpdateException extends Exception {

    private final int code;

    public BundleUpdateException(int code) {
        super("bundle update failed: " + code);
        this.code = code;
    }

    public BundleUpdateException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
