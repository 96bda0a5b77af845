/*
 * Parses a segmentation response and writes it back out as JSON text. The response holds a
 * required participle array of SegmentBean entries, optional hasTime and hasContact flags, and an
 * optional entities value. entities is kept as raw text rather than parsed, and toJsonString
 * appends it after the segment array built by getSegmentsJson.
 */
package com.vivo.aisdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实体识别的结果
 */
public class EntitySegmentResult implements IBeanResult {
    private List<SegmentBean> participle;
    /**
     * Raw JSON text of the entities array, or null when that array is absent or empty.
     */
    private String entityJson;
    private boolean hasTime;
    private boolean hasContacts;

    public EntitySegmentResult(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            throw new JSONException("Json data error!");
        }
        if (jsonObject.has("hasTime")) {
            this.hasTime = jsonObject.getBoolean("hasTime");
        }
        if (jsonObject.has("hasContact")) {
            this.hasContacts = jsonObject.getBoolean("hasContact");
        }
        // getJSONArray throws when participle is missing or is not an array, and an empty array is
        // rejected below, so both cases end in JSONException.
        JSONArray participleJsonArray = jsonObject.getJSONArray("participle");

        if (participleJsonArray == null || participleJsonArray.length() == 0) {
            throw new JSONException("Json data error!");
        }
        participle = new ArrayList<>(participleJsonArray.length());
        SegmentBean segmentBean;
        for (int i = 0; i < participleJsonArray.length(); i++) {
            segmentBean = new SegmentBean(participleJsonArray.getJSONObject(i));
            participle.add(segmentBean);
        }
        // Only a non-empty entities array is kept, and the whole array is stored as its JSON text
        // through getString.
        if (jsonObject.has("entities")) {
            JSONArray entitiesJsonArray = jsonObject.getJSONArray("entities");
            if (entitiesJsonArray == null || entitiesJsonArray.length() != 0) {
                this.entityJson = jsonObject.getString("entities");
            }
        }
    }

    public String getEntityJson() {
        return entityJson;
    }

    public List<SegmentBean> getParticiple() {
        return participle;
    }

    /**
     * Joins each segment's JSON text with commas, so two segments give "[{...},{...}]"; a null or
     * empty list yields null.
     */
    public String getSegmentsJson() {
        if (participle == null || participle.isEmpty()) {
            return null;
        }
        StringBuilder jsonBuild = new StringBuilder();
        jsonBuild.append("[");
        for (int i = 0; i < participle.size(); i++) {
            jsonBuild.append(participle.get(i).toJsonString());
            if (i + 1 < participle.size()) {
                jsonBuild.append(",");
            }
        }
        jsonBuild.append("]");
        return jsonBuild.toString();
    }

    public boolean hasContacts() {
        return hasContacts;
    }

    public boolean hasTime() {
        return hasTime;
    }

    public void setEntityJson(String entityJson) {
        this.entityJson = entityJson;
    }

    public void setParticiple(List<SegmentBean> participle) {
        this.participle = participle;
    }

    /**
     * Returns null whenever there are no segments, even if entityJson is set. Otherwise it builds
     * {"participle":[...]} and adds an entities entry only when entityJson is non-null.
     */
    @Override
    public String toJsonString() {
        if (participle == null || participle.isEmpty()) {
            return null;
        }
        StringBuilder jsonBuild = new StringBuilder();
        jsonBuild.append("{\"participle\":");
        jsonBuild.append(getSegmentsJson());
        if (entityJson != null) {
            jsonBuild.append(",\"entities\":");
            jsonBuild.append(entityJson);
        }
        jsonBuild.append("}");
        return jsonBuild.toString();
    }
}
