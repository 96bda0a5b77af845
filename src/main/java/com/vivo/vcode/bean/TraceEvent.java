/*
 * Holds a trace event: module id, event id, start time, an rid, a params map and a separate
 * pierce-params map that only its setter fills. The constructors copy non-empty params and stamp
 * the current time; the overload with a start time then overwrites that stamp without any legality
 * check.
 */
package com.vivo.vcode.bean;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

@Keep
public class TraceEvent {

    private String mModuleId;
    private String mEventId;
    private Map<String, String> mParams;
    private Map<String, String> mPierceParams;
    private long mStartTime;
    private String mRid;

    /**
     * Only the start time is set; ids and both maps stay null.
     */
    public TraceEvent() {
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Only non-empty maps are copied, so a null or empty input leaves mParams null and getParams
     * returns null, not an empty map.
     */
    private void assignmentParams(Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            mParams = new HashMap<>(params);
        }
    }

    public String getEventId() {
        return mEventId;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public Map<String, String> getPierceParams() {
        return mPierceParams;
    }

    public String getRid() {
        return mRid;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    public void setModuleId(String moduleId) {
        mModuleId = moduleId;
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    public void setPierceParams(Map<String, String> pierceParams) {
        mPierceParams = pierceParams;
    }

    public void setRid(String rid) {
        mRid = rid;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    @Override
    public String toString() {
        // The rid is not included in this text.
        return "TraceEvent{" +
                "mModuleId='" + mModuleId + '\'' +
                ", mEventId='" + mEventId + '\'' +
                ", mParams=" + mParams +
                ", mPierceParams=" + mPierceParams +
                ", mStartTime=" + mStartTime +
                '}';
    }

    public TraceEvent(@NonNull String moduleId, @NonNull String eventId, long startTime, Map<String, String> params) {
        this(moduleId, eventId, params);
        // Overwrites the current time set by the delegated constructor; any value, even 0 or
        // negative, is kept.
        mStartTime = startTime;
    }

    public TraceEvent(@NonNull String eventId, Map<String, String> params) {
        // Module id is left null here.
        this(null, eventId, params);
    }

    public TraceEvent(@NonNull String moduleId, @NonNull String eventId, Map<String, String> params) {
        mModuleId = moduleId;
        mEventId = eventId;
        assignmentParams(params);
        mStartTime = System.currentTimeMillis();
    }

}
