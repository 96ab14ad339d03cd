/*
 * Holds one offered update as a serializable bean: an integer version code plus three texts, with
 * plain getters and setters. Values are kept exactly as they are set. Nothing here compares the
 * version with the installed app or checks the URL.
 */
package com.quavafen.update;

import java.io.Serializable;

/**
 * An app update offered by the server (utils_service 16): its version code, the dialog's title and
 * text, and the APK's download URL.
 */
public class UpdateInfo implements Serializable {

    private int version;

    private String title;

    private String content;

    private String url;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
