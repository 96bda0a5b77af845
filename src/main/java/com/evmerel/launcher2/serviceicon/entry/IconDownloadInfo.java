/*
 * Describes one downloaded icon file and exposes it as a RecordItem. The key is the cached file
 * name, the value is its sha, the type is the icon style and the extra is the download uri. The
 * constructor sets all four fields without checking any of them for null.
 */
package com.evmerel.launcher2.serviceicon.entry;

import app.stats.RecordItem;

/**
 * 图标信息
 */
public class IconDownloadInfo implements RecordItem {

    /**
     * 下载uri
     */
    public String uri;

    /**
     * 本地缓存的文件名
     */
    public String fileName;

    /**
     * 图标样式
     */
    public int iconStyle;

    /**
     * 此图标对应的sha值
     */
    public String sha;


    public IconDownloadInfo(String uri, String fileName, int iconStyle, String sha) {
        this.uri = uri;
        this.fileName = fileName;
        this.iconStyle = iconStyle;
        this.sha = sha;
    }

    @Override
    public String getKey() {
        return fileName;
    }

    @Override
    public String getValue() {
        return sha;
    }

    @Override
    public int getType() {
        return iconStyle;
    }

    @Override
    public String getExtra() {
        return uri;
    }

    @Override
    public String toString() {
        String sb = "uri : " + uri +
                " fileName: " + fileName +
                " iconStyle: " + iconStyle +
                " sha: " + sha;
        return sb;
    }


}
