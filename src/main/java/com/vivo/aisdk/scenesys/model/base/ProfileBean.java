/*
 * Data holder for one profile label (id, code, value and update time), built from a JSON object by
 * the static parseData factory.
 */
package com.vivo.aisdk.scenesys.model.base;

import org.json.JSONObject;

public class ProfileBean {

    private int labelCode;
    private String labelId;
    private long updateTime;
    private String value;

    /**
     * Returns null only for a null object. Missing keys never fail: they fall back to optString's
     * empty string and to 0 from optInt and optLong, so an empty object gives a bean with labelId
     * "" and updateTime 0.
     */
    public static ProfileBean parseData(JSONObject realDataObj) {
        if (realDataObj == null) {
            return null;
        }
        String labelId = realDataObj.optString("labelId");
        int labelCode = realDataObj.optInt("labelCode");
        String value = realDataObj.optString("value");
        // optLong's primitive result is boxed here and unboxed again by setUpdateTime.
        Long updateTime = realDataObj.optLong("updateTime");
        ProfileBean profileBean = new ProfileBean();
        profileBean.setLabelId(labelId);
        profileBean.setLabelCode(labelCode);
        profileBean.setValue(value);
        profileBean.setUpdateTime(updateTime);
        return profileBean;
    }

    public int getLabelCode() {
        return labelCode;
    }

    public String getLabelId() {
        return labelId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getValue() {
        return value;
    }

    public void setLabelCode(int labelCode) {
        this.labelCode = labelCode;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
