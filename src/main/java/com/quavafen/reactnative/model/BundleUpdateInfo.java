/*
 * A plain holder of the server's answer about one bundle, filled through setters and read through
 * getters.
 */
package com.quavafen.reactnative.model;

/**
 * The server's answer about one RN bundle. updateType 0 means no bundle to download, 1 a bundle
 * that replaces the local one, 2 a bundle that replaces it after a backup of the local one.
 * maxVersion is the newest version, force asks the page to load the download at once, and buzMd5
 * is the MD5 of the downloaded bundle.
 */
public class BundleUpdateInfo {

    private int updateType;
    /**
     * UpdateInfo2 reads this field with optInt, so an answer without it gives 0.
     */
    private int maxVersion;
    private boolean force;
    private String downloadUrl;
    /**
     * Compared with the MD5 of a file by Md5Utils.checkFileMd5, where a null or empty value
     * matches no file.
     */
    private String buzMd5;

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public int getMaxVersion() {
        return maxVersion;
    }

    public void setMaxVersion(int maxVersion) {
        this.maxVersion = maxVersion;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getBuzMd5() {
        return buzMd5;
    }

    public void setBuzMd5(String buzMd5) {
        this.buzMd5 = buzMd5;
    }
}
