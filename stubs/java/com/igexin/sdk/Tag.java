// Stand-in for Getui's com.igexin.sdk.Tag: a push tag. The stand-in PushManager sends no tag, so
// the name is not kept.
package com.igexin.sdk;

public class Tag {

    public void setName(String name) {
    }
}
