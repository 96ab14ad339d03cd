/*
 * Has no members and a private constructor, so no instance is ever made.
 */
package com.quavafen.ad;

/**
 * The ads module's lock: singletons of the ad and statistics controllers are created while
 * holding this class.
 */
public final class AdController {

    private AdController() {
    }
}
