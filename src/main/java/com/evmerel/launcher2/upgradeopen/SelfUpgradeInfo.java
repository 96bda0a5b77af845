/*
 * Mutable holder for one self-upgrade record: the target version together with download and
 * notification bookkeeping for it. Values come in through one of two constructors and change
 * through setters. Nothing is validated, and toString gives a one-line text form.
 */
package com.evmerel.launcher2.upgradeopen;

public class SelfUpgradeInfo {
    private int level;
    private int newVerCode;
    private String newVername;
    private int apkSize;
    private int apkStatus;
    private int dlTimes;
    private long lastDlTime;
    private int notifyCount;
    private long lastNotifyTime;

    /**
     * Short form for a newly found version. It sets apkStatus to 100 and sets the download and
     * notification counts and times to zero.
     */
    public SelfUpgradeInfo(int level, int newVerCode, String newVername, int apkSize) {
        this(level, newVerCode, newVername, apkSize,
                100, 0, 0L, 0, 0L);
    }

    /**
     * Full form taking every field. Values are stored as given, with no range or null checks, so
     * newVername may be null.
     */
    public SelfUpgradeInfo(int level, int newVerCode, String newVername, int apkSize,
                           int apkStatus, int dlTimes, long lastDlTime,
                           int notifyCount, long lastNotifyTime) {

        this.level = level;
        this.newVerCode = newVerCode;
        this.newVername = newVername;
        this.apkSize = apkSize;
        this.apkStatus = apkStatus;
        this.dlTimes = dlTimes;
        this.lastDlTime = lastDlTime;
        this.notifyCount = notifyCount;
        this.lastNotifyTime = lastNotifyTime;
    }

    //Getter methods
    public int getApkSize() {
        return apkSize;
    }
    public int getApkStatus() {
        return apkStatus;
    }
    public int getDlTimes() {
        return dlTimes;
    }
    public long getLastDlTime() {
        return lastDlTime;
    }
    public long getLastNotifyTime() {
        return lastNotifyTime;
    }
    public int getLevel() {
        return level;
    }
    public int getNewVerCode() {
        return newVerCode;
    }
    public String getNewVername() {
        return newVername;
    }
    // Setter methods
    public void setApkSize(int apkSize) {
        this.apkSize = apkSize;
    }
    public void setApkStatus(int apkStatus) {
        this.apkStatus = apkStatus;
    }
    public void setDlTimes(int dlTimes) {
        this.dlTimes = dlTimes;
    }
    public void setLastDlTime(long lastDlTime) {
        this.lastDlTime = lastDlTime;
    }

    public void setLastNotifyTime(long lastNotifyTime) {
        this.lastNotifyTime = lastNotifyTime;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNewVerCode(int newVerCode) {
        this.newVerCode = newVerCode;
    }

    public void setNewVername(String newVername) {
        this.newVername = newVername;
    }
    public int getNotifyCount() {
        return notifyCount;
    }

    public void setNotifyCount(int notifyCount) {
        this.notifyCount = notifyCount;
    }


    /**
     * Includes every field except lastNotifyTime. A null newVername prints as "null" through
     * string concatenation.
     */
    @Override
    public String toString() {
        return "versionCode: " + newVerCode + ", versionName: " + newVername
                + ", Level: " + level
                + ", apkSize: " + apkSize
                + ", apkStatus: " + apkStatus
                + ", dlTimes: " + dlTimes
                + ", lastDlTime: " + lastDlTime
                + ",notifyCount:" + notifyCount;
    }
}
