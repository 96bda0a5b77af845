package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

/**
 * The quality counters of one module for one day: event and upload counts, the thresholds that
 * applied, and the failure, discard and traffic counters, which JsonUtil writes under short keys.
 */
@Keep
public class QualityInfo {
    private long mFsCum;
    private long mFsTd;
    private long mFrequent;
    private String mModuleId;
    private String mAppModuleId;
    private long mFileDataThreshold;
    private long mFileWifiThreshold;
    /**
     * Wall-clock milliseconds taken when the object is built, so a new record is dated by its
     * creation. setTime overwrites it.
     */
    private long mTime = System.currentTimeMillis();
    private long mEventTriggerSum;
    private long mDelayUploadTime;
    private long mTriggerUploadSize;
    private long mSaveNumThreshold;
    private long mCurrentStorageSum;
    private long mDataThreshold;
    private long mWifiThreshold;
    private int mAlertReason;
    private long mThreadCount;
    private long mStopVCode;
    private long mReStartVCode;
    private long mUploadSuccessSum;
    /**
     * The failure, discard and traffic parts start null and are built by their getters on demand.
     * A fresh record carries none of them until something counts.
     */
    private CryptFailureInfo mCryptFailureInfo;
    /**
     * Module-list and config results share the codes of RequestFailureInfo, but each has its own
     * counters.
     */
    private ModuleFailureInfo mModuleFailureInfo;
    private ParamFailureInfo mParamFailureInfo;
    private UploadFailureInfo mUploadFailureInfo;
    private DiscardInfo mDiscardInfo;
    /**
     * Two separate counters of the same type, one in mDataUsed and one in mWifiUsed. Bytes added
     * to one never show in the other.
     */
    private NetworkUsedInfo mDataUsed;
    private NetworkUsedInfo mWifiUsed;
    private ConfigFailureInfo mConfigFailureInfo;
    private UpgradeFailureInfo mUpgradeFailureInfo;

    /**
     * The on... methods add exactly one per call; the matching setters overwrite the count
     * instead.
     */
    public void onFsCum() {
        mFsCum++;
    }

    public void onFsTd() {
        mFsTd++;
    }

    /**
     * Counts calls, one per triggered event. mUploadSuccessSum is set as a whole rather than
     * counted here.
     */
    public void onEventTriggerIncrease() {
        mEventTriggerSum++;
    }

    public void onThreadCountIncrease() {
        mThreadCount++;
    }

    /**
     * Counts one stop of the SDK (it fused and stopped reporting).
     */
    public void stopVCode() {
        mStopVCode++;
    }

    /**
     * Counts one restart of the SDK after a stop.
     */
    public void reStartVCode() {
        mReStartVCode++;
    }

    public int getUploadSuccessSum() {
        return (int) mUploadSuccessSum;
    }

    public void setUploadSuccessSum(long uploadSuccessSum) {
        mUploadSuccessSum = uploadSuccessSum;
    }

    /**
     * Created on first use, so counters can always be increased.
     */
    public CryptFailureInfo getCryptFailureInfo() {
        // Never returns null, even after setCryptFailureInfo(null): the next call builds a new
        // zeroed part. The other part getters below work the same way.
        if (mCryptFailureInfo == null) {
            mCryptFailureInfo = new CryptFailureInfo();
        }
        return mCryptFailureInfo;
    }

    public void setCryptFailureInfo(CryptFailureInfo cryptFailureInfo) {
        // Null is accepted. The getter then replaces it with an empty part, so counts held by the
        // old part are no longer reached from here.
        mCryptFailureInfo = cryptFailureInfo;
    }

    /**
     * Created on first use, so counters can always be increased.
     */
    public ModuleFailureInfo getModuleFailureInfo() {
        if (mModuleFailureInfo == null) {
            mModuleFailureInfo = new ModuleFailureInfo();
        }
        return mModuleFailureInfo;
    }

    public void setModuleFailureInfo(ModuleFailureInfo moduleFailureInfo) {
        mModuleFailureInfo = moduleFailureInfo;
    }

    /**
     * Created on first use, so counters can always be increased.
     */
    public ParamFailureInfo getParamFailureInfo() {
        if (mParamFailureInfo == null) {
            mParamFailureInfo = new ParamFailureInfo();
        }
        return mParamFailureInfo;
    }

    public void setParamFailureInfo(ParamFailureInfo paramFailureInfo) {
        mParamFailureInfo = paramFailureInfo;
    }

    /**
     * Created on first use, so counters can always be increased.
     */
    public UploadFailureInfo getUploadFailureInfo() {
        if (mUploadFailureInfo == null) {
            mUploadFailureInfo = new UploadFailureInfo();
        }
        return mUploadFailureInfo;
    }

    public void setUploadFailureInfo(UploadFailureInfo uploadFailureInfo) {
        mUploadFailureInfo = uploadFailureInfo;
    }

    /**
     * Created on first use, so counters can always be increased.
     */
    public DiscardInfo getDiscardInfo() {
        // Codes that DiscardInfo does not list return false from its onIncrease and are not
        // counted.
        if (mDiscardInfo == null) {
            mDiscardInfo = new DiscardInfo();
        }
        return mDiscardInfo;
    }

    public void setDiscardInfo(DiscardInfo discardInfo) {
        mDiscardInfo = discardInfo;
    }

    /**
     * Created on first use, so counters can always be increased.
     */
    public NetworkUsedInfo getDataUsed() {
        if (mDataUsed == null) {
            mDataUsed = new NetworkUsedInfo();
        }
        return mDataUsed;
    }

    public void setDataUsed(NetworkUsedInfo dataUsed) {
        mDataUsed = dataUsed;
    }

    /**
     * Created on first use, so counters can always be increased.
     */
    public NetworkUsedInfo getWifiUsed() {
        if (mWifiUsed == null) {
            mWifiUsed = new NetworkUsedInfo();
        }
        return mWifiUsed;
    }

    public void setWifiUsed(NetworkUsedInfo wifiUsed) {
        mWifiUsed = wifiUsed;
    }

    /**
     * Created on first use, so counters can always be increased.
     */
    public ConfigFailureInfo getConfigFailureInfo() {
        // Shares its inherited type codes with getModuleFailureInfo. Only this part also holds the
        // request-reason map, which stays null here.
        if (mConfigFailureInfo == null) {
            mConfigFailureInfo = new ConfigFailureInfo();
        }
        return mConfigFailureInfo;
    }

    public void setConfigFailureInfo(ConfigFailureInfo configFailureInfo) {
        mConfigFailureInfo = configFailureInfo;
    }

    /**
     * Created on first use, so counters can always be increased.
     */
    public UpgradeFailureInfo getUpgradeFailureInfo() {
        if (mUpgradeFailureInfo == null) {
            mUpgradeFailureInfo = new UpgradeFailureInfo();
        }
        return mUpgradeFailureInfo;
    }

    public void setUpgradeFailureInfo(UpgradeFailureInfo upgradeFailureInfo) {
        mUpgradeFailureInfo = upgradeFailureInfo;
    }

    public long getFsCum() {
        return mFsCum;
    }

    public void setFsCum(long fsCum) {
        mFsCum = fsCum;
    }

    public long getFsTd() {
        return mFsTd;
    }

    public void setFsTd(long fsTd) {
        mFsTd = fsTd;
    }

    public long getFrequent() {
        return mFrequent;
    }

    public void setFrequent(long frequent) {
        mFrequent = frequent;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public void setModuleId(String moduleId) {
        mModuleId = moduleId;
    }

    public String getAppModuleId() {
        return mAppModuleId;
    }

    public void setAppModuleId(String appModuleId) {
        mAppModuleId = appModuleId;
    }

    public long getFileDataThreshold() {
        return mFileDataThreshold;
    }

    public void setFileDataThreshold(long fileDataThreshold) {
        mFileDataThreshold = fileDataThreshold;
    }

    public long getFileWifiThreshold() {
        return mFileWifiThreshold;
    }

    public void setFileWifiThreshold(long fileWifiThreshold) {
        mFileWifiThreshold = fileWifiThreshold;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        // Replaces the creation stamp set in the field initialiser.
        mTime = time;
    }

    public long getEventTriggerSum() {
        return mEventTriggerSum;
    }

    public void setEventTriggerSum(long eventTriggerSum) {
        mEventTriggerSum = eventTriggerSum;
    }

    public long getDelayUploadTime() {
        return mDelayUploadTime;
    }

    public void setDelayUploadTime(long delayUploadTime) {
        mDelayUploadTime = delayUploadTime;
    }

    public long getTriggerUploadSize() {
        return mTriggerUploadSize;
    }

    public void setTriggerUploadSize(long triggerUploadSize) {
        mTriggerUploadSize = triggerUploadSize;
    }

    public long getSaveNumThreshold() {
        return mSaveNumThreshold;
    }

    public void setSaveNumThreshold(long saveNumThreshold) {
        mSaveNumThreshold = saveNumThreshold;
    }

    public long getCurrentStorageSum() {
        return mCurrentStorageSum;
    }

    public void setCurrentStorageSum(long currentStorageSum) {
        mCurrentStorageSum = currentStorageSum;
    }

    public long getDataThreshold() {
        return mDataThreshold;
    }

    public void setDataThreshold(long dataThreshold) {
        mDataThreshold = dataThreshold;
    }

    public long getWifiThreshold() {
        return mWifiThreshold;
    }

    public void setWifiThreshold(long wifiThreshold) {
        mWifiThreshold = wifiThreshold;
    }

    public int getAlertReason() {
        return mAlertReason;
    }

    public void setAlertReason(int alertReason) {
        mAlertReason = alertReason;
    }

    public long getThreadCount() {
        return mThreadCount;
    }

    public void setThreadCount(long threadCount) {
        mThreadCount = threadCount;
    }

    public long getStopVCode() {
        return mStopVCode;
    }

    public void setStopVCode(long stopVCode) {
        mStopVCode = stopVCode;
    }

    public long getReStartVCode() {
        return mReStartVCode;
    }

    public void setReStartVCode(long reStartVCode) {
        mReStartVCode = reStartVCode;
    }
}
