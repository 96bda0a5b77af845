/*
 * Mutable bean describing an available upgrade for one package: target version code and name, APK
 * size, level, update notes, protocol title, text, URL and code, an allowSiUpdate int, and
 * optional patch data. Most fields are private behind getters and setters, but the three patch
 * fields are public as well.
 */
package com.vivo.upgrade.library.data;

public class AppUpgradeInfo {

    private String packageName;
    /**
     * The int fields keep Java's default 0 until a setter runs.
     */
    private int newVerCode;
    private String newVerName;
    private int apkSize;
    private int level;
    private String updateContent;
    private String protocolTitle;
    private String protocolContent;
    private String protocolUrl;
    private int protocolCode;
    private int allowSiUpdate;

    /**
     * The patch accessors read and write the public fields declared below them, so a direct field
     * write and a setter call change the same value.
     */
    public String getPatch() {
        return patch;
    }

    public void setPatch(String patch) {
        this.patch = patch;
    }

    public int getPatchSize() {
        return patchSize;
    }

    public void setPatchSize(int patchSize) {
        this.patchSize = patchSize;
    }

    public String getPatchMd5() {
        return patchMd5;
    }

    public void setPatchMd5(String patchMd5) {
        this.patchMd5 = patchMd5;
    }

    /**
     * The patch fields start as null and -1, unlike the other ints, so an unset patchSize can be
     * told apart from a size of 0.
     */
    public String patch = null;
    public int patchSize = -1;
    public String patchMd5 = null;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getNewVerCode() {
        return newVerCode;
    }

    public void setNewVerCode(int newVerCode) {
        this.newVerCode = newVerCode;
    }

    public String getNewVerName() {
        return newVerName;
    }

    public void setNewVerName(String newVerName) {
        this.newVerName = newVerName;
    }

    public int getApkSize() {
        return apkSize;
    }

    public void setApkSize(int apkSize) {
        this.apkSize = apkSize;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getProtocolTitle() {
        return protocolTitle;
    }

    public void setProtocolTitle(String protocolTitle) {
        this.protocolTitle = protocolTitle;
    }

    public String getProtocolContent() {
        return protocolContent;
    }

    public void setProtocolContent(String protocolContent) {
        this.protocolContent = protocolContent;
    }

    public String getProtocolUrl() {
        return protocolUrl;
    }

    public void setProtocolUrl(String protocolUrl) {
        this.protocolUrl = protocolUrl;
    }

    public int getProtocolCode() {
        return protocolCode;
    }

    public void setProtocolCode(int protocolCode) {
        this.protocolCode = protocolCode;
    }

    public int getAllowSiUpdate() {
        return allowSiUpdate;
    }

    public void setAllowSiUpdate(int allowSiUpdate) {
        this.allowSiUpdate = allowSiUpdate;
    }
}
