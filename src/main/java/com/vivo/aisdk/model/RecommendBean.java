/*
 * Wraps one recommendation entry as its full JSON text plus its typeId, and defines how entries
 * compare. Equality and hashing go by the exact JSON text. compareTo places four internal typeIds
 * ahead of all others, which sets the iteration order of the TreeSet in RecommendResult.
 */
package com.vivo.aisdk.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐
 */
public class RecommendBean implements Comparable<RecommendBean> {

    protected static final String TYPE_ID = "typeId";
    /**
     * Exact text of the source object; equals, hashCode and convert2JSON all rely on it.
     */
    protected String jsonString;
    protected String typeId;

    public RecommendBean() {

    }

    public RecommendBean(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            throw new JSONException("RecommendBean json data should not be null!");
        }
        this.jsonString = jsonObject.toString();
        // optString yields an empty string when the key is missing.
        this.typeId = jsonObject.optString(TYPE_ID);
        if (this.typeId == null) {
            int typeId = jsonObject.optInt(TYPE_ID);
            this.typeId = typeId == 0 ? this.typeId : String.valueOf(typeId);
        }
        if (this.typeId == null) {
            this.typeId = "";
        }
    }

    /**
     * Rank used only between internal types, where a higher number sorts earlier; any unlisted
     * typeId gets 1.
     */
    private int getValue() {
        int value;
        switch (typeId) {
            case "8":
                value = 11;
                break;
            case "0":
                value = 101;
                break;
            case "4":
                value = 1001;
                break;
            case "101":
                value = 10001;
                break;
            default:
                value = 1;
        }
        return value;
    }

    @Override
    public int compareTo(RecommendBean o) { // 若为其他token或者百度另外推荐，则插入在内部推荐后面
        if (o == null) {
            return 1;
        }
        if (this.equals(o)) {
            return 0;
        }
        // Between two internal types the larger rank comes first. For example, this "8" (11)
        // against "101" (10001) gives 9990, so "101" sorts ahead. Equal ranks with different text
        // return 1, so a TreeSet keeps both.
        if (isInternalType() && o.isInternalType()) {
            if (o.getValue() == getValue()) {
                return 1;
            }
            return o.getValue() - getValue();
        }
        if (isInternalType()) {
            return -1;
        }
        return 1;
    }

    /**
     * Parses a fresh object from the stored text on each call; if parsing fails the result is
     * null.
     */
    public JSONObject convert2JSON() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(this.jsonString);
        } catch (JSONException e) {
            //ignore
        }
        return jsonObject;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RecommendBean) {
            RecommendBean bean = (RecommendBean) o;
            if (TextUtils.equals(this.jsonString, bean.jsonString)) {
                return true;
            }
        }
        return false;
    }

    public String getTypeId() {
        return typeId;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals by hashing the same JSON text.
        return jsonString == null ? super.hashCode() : jsonString.hashCode();
    }

    public boolean isInternalType() {
        boolean internal;
        switch (typeId) {
            case "101":
            case "4":
            case "0":
            case "8":
                internal = true;
                break;
            default:
                internal = false;
        }
        return internal;
    }

    public String toJsonString() {
        return jsonString;
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
