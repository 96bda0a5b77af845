package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

/**
 * One dropped event param and how often it was dropped.
 */
@Keep
public class ParamFailureDetailInfo {
    private String mEventId;
    private String mVersion;
    private String mAppVersion;
    private String mParam;
    private long mCount;

    /**
     * No-arg constructor; the strings stay null and the count 0 until set.
     */
    public ParamFailureDetailInfo() {
    }

    /**
     * Leaves mAppVersion null. Use the five-argument form when the app version is known.
     */
    public ParamFailureDetailInfo(String eventId, String version, String param, long count) {
        mEventId = eventId;
        mVersion = version;
        mParam = param;
        mCount = count;
    }

    /**
     * From a discard key eventId&version&appVersion&param and its count.
     */
    public ParamFailureDetailInfo(String eventId, String version, String appVersion, String param,
            long count) {
        mEventId = eventId;
        mVersion = version;
        mAppVersion = appVersion;
        mParam = param;
        mCount = count;
    }

    public String getEventId() {
        return mEventId;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public String getParam() {
        return mParam;
    }

    public void setParam(String param) {
        mParam = param;
    }

    public long getCount() {
        return mCount;
    }

    /**
     * Replaces the count; nothing in this class adds to it.
     */
    public void setCount(long count) {
        mCount = count;
    }
}
