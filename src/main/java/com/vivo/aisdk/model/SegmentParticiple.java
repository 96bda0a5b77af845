/*
 * Parses the participle array of a segmentation response into SegmentBean objects and records
 * whether the result is a single segment.
 */
package com.vivo.aisdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SegmentParticiple {
    private List<SegmentBean> segmentList;
    private boolean shouldDivide;

    /**
     * segmentList stays null until it is set.
     */
    public SegmentParticiple() {
        this.shouldDivide = false;
    }

    public SegmentParticiple(JSONObject jsonObject) throws JSONException {
        shouldDivide = false;
        if (jsonObject == null) {
            throw new JSONException("new SegmentParticiple, json should not be null!");
        }
        // A missing participle key makes getJSONArray throw; an empty array gives an empty list.
        JSONArray jsonArray = jsonObject.getJSONArray("participle");
        segmentList = new ArrayList<>(jsonArray.length());
        SegmentBean segmentBean;
        for (int i = 0; i < jsonArray.length(); i++) {
            segmentBean = new SegmentBean(jsonArray.getJSONObject(i));
            segmentList.add(segmentBean);
        }
        // shouldDivide becomes true only when the array holds exactly one segment; zero or several
        // segments leave it false.
        if (jsonArray.length() == 1) {
            shouldDivide = true;
        }
    }

    public List<SegmentBean> getSegmentList() {
        return segmentList;
    }

    public boolean isShouldDivide() {
        return shouldDivide;
    }

    public void setSegmentList(List<SegmentBean> segmentList) {
        this.segmentList = segmentList;
    }

    public void setShouldDivide(boolean shouldDivide) {
        this.shouldDivide = shouldDivide;
    }

}
