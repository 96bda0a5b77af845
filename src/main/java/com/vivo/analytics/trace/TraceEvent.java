/*
 * Holds a trace event with a type (common, jump or unknown), an optional trace id and two maps of
 * pass-through parameters, on top of the base Event. Both maps are copied when stored and when
 * read, so callers never share the held instance. Pass-through parameters can be set only on jump
 * events, and both map setters log an error once isProcessed() is true. toString hides map
 * contents unless DebugLog.showParams is on.
 */
package com.vivo.analytics.trace;

import android.text.TextUtils;

import com.vivo.analytics.core.log.DebugLog;
import com.vivo.analytics.core.event.Event;

import java.util.HashMap;
import java.util.Map;

import vivo.util.VLog;

public final class TraceEvent extends Event {
    public static final int TYPE_COMMON = 1;
    public static final int TYPE_JUMP = 2;
    public static final int TYPE_UNKNOW = -1;
    private Map<String, String> commitPierceParams;
    private boolean isInterceptPierce;
    private boolean isStandardMode = false;
    private Map<String, String> pierceParams;
    private String traceId;
    /**
     * Starts at TYPE_UNKNOW but the constructor always overwrites it; only TYPE_JUMP (2) changes
     * behaviour, through isJump and setPierceParams.
     */
    private int mTraceType = -1;

    public TraceEvent(String eventId, int type, Map<String, String> params) {
        super(eventId, params, 101);
        this.mTraceType = type;
    }

    public Map<String, String> getCommitPierceParams() {
        // Hands back a fresh copy, or null when nothing is set, so edits by the caller don't reach
        // the event.
        return this.commitPierceParams == null ? null : new HashMap(this.commitPierceParams);
    }

    @Deprecated
    public Map<String, String> getPierceParams() {
        return this.pierceParams == null ? null : new HashMap(this.pierceParams);
    }

    public String getTraceId() {
        return this.traceId;
    }

    public boolean isInterceptPierce() {
        return this.isInterceptPierce;
    }

    public boolean isJump() {
        return this.mTraceType == 2;
    }

    public boolean isStandardMode() {
        return this.isStandardMode;
    }

    public void setCommitPierceParams(Map<String, String> params) {
        // Null or empty input clears the stored map, unlike setPierceParams, which keeps the old
        // one.
        if (params == null || params.isEmpty()) {
            this.commitPierceParams = null;
        } else {
            this.commitPierceParams = new HashMap(params);
        }
        if (isProcessed() && DebugLog.enabled) {
            VLog.e("VivoData.TraceEvent", "该参数已处理完，继续设置可能不会生效");
        }
    }

    public void setInterceptPierce(boolean isInterceptPierce) {
        this.isInterceptPierce = isInterceptPierce;
    }

    public void setPierceParams(Map<String, String> params) {
        // Any non-jump type returns here with pierceParams unchanged, e.g. TYPE_COMMON (1).
        if (this.mTraceType != 2) {
            if (DebugLog.enabled) {
                VLog.e("VivoData.TraceEvent", "透传参数只能在跳转事件中使用");
            }
            return;
        }
        // Null or empty input leaves an earlier map in place rather than clearing it.
        if (!(params == null || params.isEmpty())) {
            this.pierceParams = new HashMap(params);
        }
        if (isProcessed() && DebugLog.enabled) {
            VLog.e("VivoData.TraceEvent", "该参数已处理完，继续设置可能不会生效");
        }
    }

    public void setStandardMode(boolean isStandard) {
        this.isStandardMode = isStandard;
    }

    public void setTraceId(String traceId) {
        // Null or empty ids are ignored, so once set the id can't be cleared.
        if (!TextUtils.isEmpty(traceId)) {
            this.traceId = traceId;
        }
    }

    public String toString() {
        StringBuilder append = new StringBuilder().append("TraceEvent{").append(super.toString()).append("[").append("traceId:").append(this.traceId).append("]").append("[").append("traceType:").append(this.mTraceType).append("]").append("[").append("standard:").append(this.isStandardMode).append("]").append("[").append("pierceParams:");
        // Prints the map only when showParams is on; otherwise a "-" placeholder.
        Object obj = DebugLog.showParams ? this.pierceParams : "-";
        append = append.append(obj).append("]").append("[").append("interceptPierce:").append(this.isInterceptPierce).append("]").append("[").append("commitPierceParams:");
        obj = DebugLog.showParams ? this.commitPierceParams : "-";
        return append.append(obj).append("]").append("}").toString();
    }
}
