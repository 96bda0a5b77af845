/*
 * Holds a single timed event: module id, event id, start time, duration, string params and an rid.
 * The main constructor checks the start time with RuleUtil.isLegalStartTime and copies non-empty
 * params, storing null for empty ones. Reads and writes of the params map lock on the instance,
 * and the desensitization flag is kept as the reserved key __vcode_needDesen inside the params map
 * itself, so it also appears in getAllParams.
 */
package com.vivo.vcode.bean;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;

import java.util.HashMap;
import java.util.Map;

import app.cache.util.MapJsonUtil;

@Keep
public class SingleEvent {

    private String mModuleId;
    private String mEventId;
    private long mStartTime;
    private long mDuration;
    private Map<String, String> mParams;
    private String mRid;

    public SingleEvent() {
        mStartTime = System.currentTimeMillis();
    }

    /**
     * @return 事件中的全部参数，不经过滤
     */
    public Map<String, String> getAllParams() {
        synchronized (this) {
            return mParams;
        }
    }

    public long getDuration() {
        return mDuration;
    }

    public String getEventId() {
        return mEventId;
    }

    public String getModuleId() {
        return mModuleId;
    }

    /**
     * @return 经 MapJsonUtil 过滤后的参数；参数为空时原样返回
     */
    public Map<String, String> getParams() {
        synchronized (this) {
            if (mParams != null && mParams.size() != 0) {
                return MapJsonUtil.filterStringParams(mModuleId, mEventId, mParams);
            }
            return mParams;
        }
    }

    public String getRid() {
        return mRid;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public boolean isNeedDesen() {
        synchronized (this) {
            if (mParams == null || mParams.size() == 0) {
                return false;
            }
            // A missing key counts as true; only the exact string "false" turns it off, so "FALSE"
            // still yields true.
            return !"false".equals(mParams.get("__vcode_needDesen"));
        }
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    public void setModuleId(String moduleId) {
        mModuleId = moduleId;
    }

    public void setNeedDesen(boolean needDesen) {
        synchronized (this) {
            // With no params the flag is not stored, so isNeedDesen stays false even after
            // setNeedDesen(true).
            if (mParams == null || mParams.size() == 0) {
                return;
            }
            mParams.put("__vcode_needDesen", needDesen ? "true" : "false");
        }
    }

    public void setParams(Map<String, String> params) {
        synchronized (this) {
            // Stores the caller's map as is, unlike the constructor, so an empty map stays empty
            // instead of becoming null.
            this.mParams = params;
        }
    }

    public void setRid(String rid) {
        mRid = rid;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    @Override
    public String toString() {
        return StringUtil.concat("mEventId:", mEventId, " mStartTime:", mStartTime, " mDuration:", mDuration);
    }

    public SingleEvent(@NonNull String eventId, String startTime, String duration, Map<String, String> params) {
        // A string parse2Long cannot read becomes 0, which then goes through the same start-time
        // check; a duration of 0 is kept as is.
        this(eventId, StringUtil.parse2Long(startTime, 0L), StringUtil.parse2Long(duration, 0L), params);
    }

    public SingleEvent(@NonNull String eventId, long duration, Map<String, String> params) {
        this(eventId, System.currentTimeMillis(), duration, params);
    }

    public SingleEvent(@NonNull String eventId, long startTime, long duration, Map<String, String> params) {
        this(null, eventId, startTime, duration, params);
    }

    public SingleEvent(@NonNull String moduleId, @NonNull String eventId, long startTime, long duration, Map<String, String> params) {
        mModuleId = moduleId;
        mEventId = eventId;
        // A rejected start time is replaced by the construction time; duration is stored
        // unchecked.
        if (RuleUtil.isLegalStartTime(startTime)) {
            mStartTime = startTime;
        } else {
            mStartTime = System.currentTimeMillis();
        }
        mDuration = duration;

        // Null and empty both become null so the accessors' null checks cover them; otherwise a
        // HashMap copy keeps later caller edits out of the event.
        if (params == null || params.isEmpty()) {
            mParams = null;
        } else {
            mParams = new HashMap<>(params);
        }
    }
}
