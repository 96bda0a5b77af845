/*
 * Models one word segment: its text, a tag, whether it may be split further, and optional start
 * and end offsets where -1 means unset. It can be built from text alone, from a JSON object or
 * from explicit values. Every constructor ends with updateTag, so punctuation text with no tag
 * gets "w".
 */
package com.vivo.aisdk.model;

import android.text.TextUtils;

import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分词Bean
 */
public class SegmentBean {
    private boolean canSegment;
    private String text;
    private String tag;
    private int startIndex;
    private int endIndex;

    /**
     * Only this constructor derives canSegment from the text; the others take it as given.
     */
    public SegmentBean(String text) {
        if (TextUtils.isEmpty(text)) {
            throw new NullPointerException("Segment text should not be null or empty!");
        }
        this.text = text;
        this.tag = "";
        this.canSegment = canSegment(text);
        this.startIndex = -1;
        this.endIndex = -1;
        updateTag();
    }

    /**
     * text is required, and getString throws when it is missing. When absent, canSegment defaults
     * to false, tag to an empty string and both offsets to -1.
     */
    public SegmentBean(JSONObject jsonObject) throws JSONException {
        this.canSegment = jsonObject.optBoolean("canSegment");
        this.text = jsonObject.getString("text");
        this.tag = jsonObject.optString("tag");
        this.startIndex = jsonObject.optInt("startIndex", -1);
        this.endIndex = jsonObject.optInt("endIndex", -1);
        updateTag();
    }

    public SegmentBean(boolean canSegment, String text, String tag) {
        this.canSegment = canSegment;
        this.text = text;
        this.tag = tag;
        this.startIndex = -1;
        this.endIndex = -1;
        updateTag();
    }

    /**
     * Single characters are never splittable. For example, "a" gives false, while "ab" gives true
     * unless it is an email, a URL or a single emoji.
     */
    private boolean canSegment(String text) {
        if (text.length() == 1) {
            return false;
        }
        //邮箱、URL和单个emoji不可再分词
        if (StringUtils.isEmail(text)) {
            return false;
        }
        if (StringUtils.isUrl(text)) {
            return false;
        }
        return !StringUtils.isSingleEmoji(text);
    }

    /**
     * A tag that is already set is kept, even for punctuation.
     */
    private void updateTag() {
        /**
         * 标点符号的tag应该为w
         */
        if (TextUtils.isEmpty(tag) && StringUtils.isPunctuation(this.text)) {
            this.tag = "w";
        }
    }

    public JSONObject convert2JSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("canSegment", canSegment);
            jsonObject.put("text", text);
            jsonObject.put("tag", tag);
            // Offsets are written only as a pair: start 0 with end 3 writes both, while start 0
            // with end -1 omits both.
            if (startIndex != -1 && endIndex != -1) {
                jsonObject.put("startIndex", startIndex);
                jsonObject.put("endIndex", endIndex);
            }
            return jsonObject;
        } catch (JSONException e) {
            LogUtils.e("SegmentBean toJsonString error " + e);
        }
        return null;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public String getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }

    public boolean isCanSegment() {
        return canSegment;
    }

    public void setCanSegment(boolean canSegment) {
        this.canSegment = canSegment;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns null when convert2JSON failed.
     */
    public String toJsonString() {
        JSONObject jsonObject = convert2JSON();
        return jsonObject == null ? null : jsonObject.toString();
    }
}
