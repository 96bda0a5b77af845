/*
 * Accumulates per-stage counts of system self-upgrade outcomes, one long counter per stage, which
 * Gson serializes under the short keys in the annotations. onIncrease routes an integer type code
 * to its counter and adds the delta. The setters overwrite a total outright, so a later onIncrease
 * adds on top of the value that was set.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.vivo.vcodeimpl.event.quality.IIncrementation;

/**
 * 系统自我更新失败各个环节累计次数
 *
 */

@Keep
public class UpgradeFailureInfo implements IIncrementation {

    @SerializedName("g") // 在获取锁处失败
    private long mGetLockFail;
    @SerializedName("um") // upgrade信息错误
    private long mUpgradeMsgErr;
    @SerializedName("n") // 没有足够的空间来保存升级包
    private long mNoLeftSpace;
    @SerializedName("cf") // 检查升级失败
    private long mCheckUpgradeFail;
    @SerializedName("dc") // 下载过程取消
    private long mDownloadCancel;
    @SerializedName("df") // 下载过程失败
    private long mDownloadFail;
    @SerializedName("v") // 升级包验证失败
    private long mVerifyFail;
    /**
     * Success sits beside the failure counters and is fed by type code 0.
     */
    @SerializedName("s") // 升级成功
    private long mSuccess;
    /**
     * Codes with no case, such as 1, 3, 6 and 10, reach the default branch and return false
     * without changing any field, so the caller can tell the event was not counted. For example,
     * onIncrease(8, 2) adds 2 to the download-failure count and returns true. The delta is added
     * as given, so a negative delta lowers the total.
     */
    @Override
    public boolean onIncrease(int type, long delta) {
        switch (type) {
            case 11:
                mGetLockFail += delta;
                break;
            case 0:
                mSuccess += delta;
                break;
            case 4:
                mUpgradeMsgErr += delta;
                break;
            case 2:
                mNoLeftSpace += delta;
                break;
            case 5:
                mCheckUpgradeFail += delta;
                break;
            case 7:
                mDownloadCancel += delta;
                break;
            case 8:
                mDownloadFail += delta;
                break;
            case 9:
                mVerifyFail += delta;
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Returns the total built up by onIncrease and the setters; it starts at 0 on a new instance
     * because the field has no initializer.
     */
    public long getGetLockFail() {
        return mGetLockFail;
    }

    public void setGetLockFail(long getLockFail) {
        mGetLockFail = getLockFail;
    }

    public long getUpgradeMsgErr() {
        return mUpgradeMsgErr;
    }

    public void setUpgradeMsgErr(long upgradeMsgErr) {
        mUpgradeMsgErr = upgradeMsgErr;
    }

    public long getNoLeftSpace() {
        return mNoLeftSpace;
    }

    public void setNoLeftSpace(long noLeftSpace) {
        mNoLeftSpace = noLeftSpace;
    }

    public long getCheckUpgradeFail() {
        return mCheckUpgradeFail;
    }

    public void setCheckUpgradeFail(long checkUpgradeFail) {
        mCheckUpgradeFail = checkUpgradeFail;
    }

    public long getDownloadCancel() {
        return mDownloadCancel;
    }

    public void setDownloadCancel(long downloadCancel) {
        mDownloadCancel = downloadCancel;
    }

    public long getDownloadFail() {
        return mDownloadFail;
    }

    public void setDownloadFail(long downloadFail) {
        mDownloadFail = downloadFail;
    }

    public long getVerifyFail() {
        return mVerifyFail;
    }

    public void setVerifyFail(long verifyFail) {
        mVerifyFail = verifyFail;
    }

    public long getSuccess() {
        return mSuccess;
    }

    public void setSuccess(long success) {
        mSuccess = success;
    }
}
