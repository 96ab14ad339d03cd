/*
 * Lazily created, synchronized singleton MessageDispatcher. release clears the dispatcher and
 * drops the instance, so the next getInstance builds a new one.
 */
package com.quavafen.carlife.violate.controller;

import com.quavafen.base.message.MessageDispatcher;

public class ViolateController extends MessageDispatcher {
  private static ViolateController instance;

  private ViolateController() {}

  public static synchronized ViolateController getInstance() {
    if (instance == null) {
      instance = new ViolateController();
    }
    return instance;
  }

  public static synchronized void release() {
    if (instance != null) {
      instance.clear();
      instance = null;
    }
  }
}
