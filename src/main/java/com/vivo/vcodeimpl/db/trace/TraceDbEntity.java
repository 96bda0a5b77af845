/*
 * Holds one trace record for the database layer, adding to the base entity its parameter maps, a
 * trace id, a network limit, a size, a setup flag, a start time and version info. A record built
 * with the no-argument constructor gets a newly generated rid, while the other constructor keeps
 * the rid it is given, and getType tags every instance as "trace".
 */
package com.vivo.vcodeimpl.db.trace;

import androidx.annotation.Keep;

import com.vivo.vcodeimpl.db.interf.BaseDbEntity;

import java.util.Map;

import app.cache.util.EventInfoHelper;

@Keep
public class TraceDbEntity extends BaseDbEntity {
    private Map<String, String> params;
    private Map<String, String> pierceParams;
    private Map<String, String> preParams;
    /**
     * Starts as an empty string rather than null, so a record whose trace id was never set still
     * reads and prints as "".
     */
    private String traceId = "";
    private int netLimit;
    private String sid;
    private long size;
    private boolean setup;
    private String no;
    private String ms;
    private long startTime;

    public TraceDbEntity() {
        // The rid comes from EventInfoHelper.generateRid() at construction time, before any setter
        // runs.
        rid = EventInfoHelper.generateRid();
    }

    public TraceDbEntity(String rid) {
        this.rid = rid;
    }

    @Override
    public String getType() {
        return "trace";
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    protected String versionInfo;

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getPreParams() {
        return preParams;
    }

    public void setPreParams(Map<String, String> preParams) {
        this.preParams = preParams;
    }

    /**
     * Tests only for null, so an empty map set through setPreParams still counts as present.
     */
    public boolean hasPreParams() {
        return preParams != null;
    }

    public Map<String, String> getPierceParams() {
        return pierceParams;
    }

    public void setPierceParams(Map<String, String> pierceParams) {
        this.pierceParams = pierceParams;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public int getNetLimit() {
        return netLimit;
    }

    public void setNetLimit(int netLimit) {
        this.netLimit = netLimit;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isSetup() {
        return setup;
    }

    public void setSetup(boolean setup) {
        this.setup = setup;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getMs() {
        return ms;
    }

    public void setMs(String ms) {
        this.ms = ms;
    }

    /**
     * Writes the same startTime field as setStartTime, so the two setters are interchangeable.
     */
    public void setstartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Prints the inherited id, eventId, moduleId and eventTime after this class's own fields;
     * startTime, versionInfo and rid are left out.
     */
    @Override
    public String toString() {
        return "TraceDbEntity{" +
                "params=" + params +
                ", pierceParams=" + pierceParams +
                ", preParams=" + preParams +
                ", traceId='" + traceId + '\'' +
                ", netLimit=" + netLimit +
                ", sid='" + sid + '\'' +
                ", size=" + size +
                ", setup=" + setup +
                ", no='" + no + '\'' +
                ", ms='" + ms + '\'' +
                ", id=" + id +
                ", eventId='" + eventId + '\'' +
                ", moduleId='" + moduleId + '\'' +
                ", eventTime=" + eventTime +
                '}';
    }
}
