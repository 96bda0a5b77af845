/*
 * Holds one data event: a byte payload with a file name, tagged by module id, event id, start
 * time, an optional string map and an rid. Constructors that take a start time keep it only when
 * RuleUtil.isLegalStartTime accepts it and otherwise use the current time, while those without one
 * always use the current time. Overloads with params delegate first and set the map afterwards,
 * because the delegated constructors assign null to it.
 */
package com.vivo.vcode.bean;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;

import java.util.Map;

@Keep
public class DataEvent {

    private String mModuleId;
    private String mEventId;
    private long mStartTime;
    private String mFileName;
    private byte[] mData;
    private Map<String, String> mParams;
    private String mRid;

    public DataEvent(String eventId, String filename, byte[] data) {
        // Routes through the checked constructor with a null module id and the current time.
        this(null, eventId, System.currentTimeMillis(), filename, data);
    }

    public byte[] getData() {
        return mData;
    }

    public String getEventId() {
        return mEventId;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public String getRid() {
        return mRid;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void setModuleId(String moduleId) {
        mModuleId = moduleId;
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    public void setRid(String rid) {
        mRid = rid;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    @Override
    public String toString() {
        // Prints the payload length, 0 for null data, and never the bytes themselves.
        return StringUtil.concat("dataEvent[eventId:", mEventId, " fileName:", mFileName, ", size", mData != null ? mData.length : 0, "]");
    }

    public DataEvent(String moduleId, String eventId, String filename, byte[] data, Map<String, String> params) {
        this(moduleId, eventId, filename, data);
        // Must follow the delegation, which leaves params null.
        mParams = params;
    }

    public DataEvent(String moduleId, String eventId, String filename, byte[] data) {
        mModuleId = moduleId;
        mEventId = eventId;
        // This overload skips the legality check and always stamps the construction time.
        mStartTime = System.currentTimeMillis();
        mFileName = filename;
        mData = data;
        mParams = null;
    }

    public DataEvent(String moduleId, String eventId, long startTime, String filename, byte[] data, Map<String, String> params) {
        this(moduleId, eventId, startTime, filename, data);
        mParams = params;
    }

    public DataEvent(String moduleId, String eventId, long startTime, String filename, byte[] data) {
        mModuleId = moduleId;
        mEventId = eventId;
        // A rejected start time is dropped in favour of the construction time.
        if (RuleUtil.isLegalStartTime(startTime)) {
            mStartTime = startTime;
        } else {
            mStartTime = System.currentTimeMillis();
        }
        mFileName = filename;
        mData = data;
        mParams = null;
    }
}
