/*
 * Times the local, on-device part of an API call. ApiStat feeds it start and end timestamps for
 * the whole local phase and for its IPC part, and each end setter turns the pair into a
 * millisecond duration. Only apiName, total and ipc go into the JSON, while toString also shows
 * the raw timestamps.
 */
package com.vivo.aisdk.model;

import com.vivo.aisdk.support.LogUtils;

import org.json.JSONObject;

public class LocalApiStat {
    private String apiName;
    private int total;
    private int ipc;

    private long totalStart;
    private long totalEnd;
    private long ipcStart;
    private long ipcEnd;

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getIpc() {
        return ipc;
    }

    /**
     * Computes ipc from the stored start, so setIpcStart must be called first; for example, start
     * 2000 and end 2040 give ipc 40. Without a start, the difference is taken from 0.
     */
    public void setIpcEnd(long end) {
        this.ipcEnd = end;
        this.ipc = (int) (this.ipcEnd - this.ipcStart);
    }

    public void setIpcStart(long start) {
        this.ipcStart = start;
    }

    public long getTotalStart() {
        return totalStart;
    }

    public void setTotalStart(long start) {
        this.totalStart = start;
    }

    public long getTotalEnd() {
        return totalEnd;
    }

    /**
     * Like setIpcEnd, derives total from the stored totalStart; a later setTotal call overwrites
     * it.
     */
    public void setTotalEnd(long end) {
        this.totalEnd = end;
        this.total = (int) (this.totalEnd - this.totalStart);
    }

    public JSONObject convert2JSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiName", getApiName());
            jsonObject.put("total", getTotal());
            jsonObject.put("ipc", getIpc());

        } catch (Exception e) {
            LogUtils.e("LocalApiStat convert2JSON exception:" + e.toString());
        }
        return jsonObject;
    }

    public String toJsonString() {
        JSONObject jsonObject = convert2JSON();
        return jsonObject.toString();
    }

    @Override
    public String toString() {
        return "{" +
                "apiName=" + apiName +
                ", total=" + total +
                ", ipc=" + ipc +
                ", totalStart=" + totalStart +
                ", totalEnd=" + totalEnd +
                ", ipcStart=" + ipcStart +
                ", ipcEnd=" + ipcEnd +
                '}';
    }
}
