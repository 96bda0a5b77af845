/*
 * Data holder for one status entry (id, value, time span, tag, parent id and description), filled
 * from JSON by the static parseData factory or through the setters.
 */
package com.vivo.aisdk.scenesys.model.base;

import android.annotation.SuppressLint;

import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class StatusBean {

    public static final String TAG = "StatusBean";

    /**
     * Returns null for a null object. Every key is optional: missing strings become "" and missing
     * times become 0, so callers cannot tell a missing tag from an empty one.
     */
    public static StatusBean parseData(JSONObject dataObj) {
        if (dataObj == null) {
            return null;
        }
        String statusId = dataObj.optString("statusId");
        String statusValue = dataObj.optString("statusValue");
        // optLong converts a numeric string to a long, and any value it cannot convert becomes 0.
        Long startTimeInMill = dataObj.optLong("startTimeInMill");
        Long endTimeInMill = dataObj.optLong("endTimeInMill");
        String tag = dataObj.optString("tag");
        String parentId = dataObj.optString("parentId");

        // statusDescription is not read from JSON and stays null until setStatusDescription is
        // called.
        StatusBean statusBean = new StatusBean();
        statusBean.setStatusId(statusId);
        statusBean.setStatusValue(statusValue);
        statusBean.setStartTimeInMill(startTimeInMill);
        statusBean.setEndTimeInMill(endTimeInMill);
        statusBean.setTag(tag);
        statusBean.setParentId(parentId);
        return statusBean;
    }

    // 状态Id
    private String statusId;

    // 状态值
    private String statusValue;

    // 起始时间
    private long startTimeInMill;

    // 结束时间
    private long endTimeInMill;

    // 状态标签
    private String tag;

    // 对应状态Id所代表的状态描述
    private String statusDescription;

    /**
     * Filled from the parentId key; it is the empty string when that key is missing.
     */
    private String parentId;

    public long getEndTimeInMill() {
        return endTimeInMill;
    }

    public String getParentId() {
        return parentId;
    }

    public long getStartTimeInMill() {
        return startTimeInMill;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public String getStatusId() {
        return statusId;
    }

    public String getStatusValue() {
        return statusValue;
    }

    public String getTag() {
        return tag;
    }

    /**
     * The setters store values as given, and nothing checks that the end time comes after the
     * start time.
     */
    public void setEndTimeInMill(long endTime) {
        this.endTimeInMill = endTime;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setStartTimeInMill(long startTime) {
        this.startTimeInMill = startTime;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public void setStatusValue(String statusValue) {
        this.statusValue = statusValue;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
