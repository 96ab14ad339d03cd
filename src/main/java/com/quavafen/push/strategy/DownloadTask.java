/*
 * Mutable record for one background-update download. It is created from a push message and kept in
 * BgUpdateActionStrategy's pending map until its completion broadcast arrives. type selects how
 * the finished file is imported, and path is the expected local file. done marks a task whose data
 * must not be applied because a newer message of the same type superseded it.
 */
package com.quavafen.push.strategy;

import com.quavafen.push.data.MessageInfo;

public class DownloadTask {

    private long id;
    private int type;
    private String path;
    private String url;
    private boolean done;
    private MessageInfo messageInfo;

    public DownloadTask() {}

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public MessageInfo getMessageInfo() {
        return messageInfo;
    }

    public void setMessageInfo(MessageInfo messageInfo) {
        this.messageInfo = messageInfo;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
