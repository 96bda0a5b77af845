/*
 * Holds a list of participles parsed from a JSON array and writes them back out as JSON text. The
 * constructor builds one SegmentParticiple per array element, in order. toJsonString, which
 * toString also uses, wraps each participle's segment list in its own {"participle":[...]} object.
 */
package com.vivo.aisdk.model;

import com.vivo.aisdk.support.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SegmentResult implements IBeanResult {
    /**
     * Stays null after the no-arg constructor until setParticiples is called, so toJsonString
     * returns null in that state.
     */
    List<SegmentParticiple> participles;

    public SegmentResult() {
    }

    /**
     * A null array is rejected with a JSONException; an empty array gives an empty list. A
     * non-object element makes getJSONObject throw, which abandons the whole build.
     */
    public SegmentResult(JSONArray segmentArray) throws JSONException {
        if (segmentArray == null) {
            throw new JSONException("new SegmentResult error, data array is null!");
        }
        this.participles = new ArrayList<>(segmentArray.length());
        LogUtils.d("new segmentResult dataLength = " + segmentArray.length());
        for (int i = 0; i < segmentArray.length(); i++) {
            SegmentParticiple segmentParticiple = new SegmentParticiple(segmentArray.getJSONObject(i));
            this.participles.add(segmentParticiple);
        }
    }

    public List<SegmentParticiple> getParticiples() {
        return this.participles;
    }

    public void setParticiples(List<SegmentParticiple> segmentParticiples) {
        this.participles = segmentParticiples;
    }

    @Override
    public String toJsonString() {
        // A null or empty list gives null, not "[]".
        if (this.participles == null || this.participles.isEmpty()) {
            return null;
        }
        // Example: two participles holding segments s1,s2 and s3 give
        // [{"participle":[s1,s2]},{"participle":[s3]}]. Here each si is that SegmentBean's own
        // toJsonString. A participle with an empty segment list gives {"participle":[]}.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        int i = 0;
        while (i < this.participles.size()) {
            stringBuilder.append("{\"participle\":[");
            List<SegmentBean> segmentList = this.participles.get(i).getSegmentList();
            int j = 0;
            while (j < segmentList.size()) {
                stringBuilder.append(segmentList.get(j).toJsonString());
                j++;
                if (j < segmentList.size()) {
                    stringBuilder.append(",");
                }
            }
            stringBuilder.append("]}");
            i++;
            if (i < this.participles.size()) {
                stringBuilder.append(",");
            }
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
