/*
 * Reads an OCR response whose textAnalysis sub-object holds flags, a participle array and a
 * verticals array of recommendations, and flattens it for output. The constructor keeps the
 * incoming object itself and removes textAnalysis from it. It parses the nested lists into
 * SegmentBean and RecommendBean lists, filtering recommendations by typeId and dropping
 * duplicates. toJSON later writes ocrContent, participle and verticals back onto that same object
 * at top level. toJsonString and toString both go through toJSON, so each call updates the stored
 * object.
 */
package com.vivo.aisdk.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本分析Ocr的分析结果
 */
public class OcrTextAnalyseResult implements IBeanResult {

    private static final String KEY_PARTICIPLE = "participle";
    private static final String KEY_OCR_CONTENT = "ocrContent";
    private static final String KEY_VERTICAL = "verticals";
    private static final String KEY_TEXT_ANALYSIS = "textAnalysis";

    private String ocrContent;
    private boolean needUpdateTime;
    private boolean needUpdateContacts;
    private List<SegmentBean> participle;
    private List<RecommendBean> verticals;
    /**
     * The caller's object, not a copy, so every top-level key other than textAnalysis passes
     * through to the output unchanged.
     */
    private JSONObject mServerJSON;

    public OcrTextAnalyseResult() {
    }

    public OcrTextAnalyseResult(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            throw new JSONException("new textAnalyseResult json should not be null!");
        }
        mServerJSON = jsonObject;
        JSONObject analysisJSON = jsonObject.optJSONObject(KEY_TEXT_ANALYSIS);
        // optString yields an empty string when ocrContent is absent, and toJSON then skips
        // writing it.
        ocrContent = jsonObject.optString(KEY_OCR_CONTENT);
        // Without textAnalysis every other field keeps its default and only ocrContent is set.
        if (analysisJSON == null) {
            return;
        }

        // Removing the nested object also changes the JSONObject the caller passed in.
        mServerJSON.remove(KEY_TEXT_ANALYSIS);
        needUpdateTime = analysisJSON.optBoolean("hasTime");
        needUpdateContacts = analysisJSON.optBoolean("hasContact");
        JSONArray participleJsonArray = analysisJSON.optJSONArray(KEY_PARTICIPLE);

        // Verticals are read only after a non-empty participle array, so with no segments they are
        // never parsed.
        if (participleJsonArray == null || participleJsonArray.length() == 0) {
            return;
        }

        // A non-object element makes getJSONObject throw, which fails the whole constructor.
        participle = new ArrayList<>();
        SegmentBean segmentBean;
        for (int i = 0; i < participleJsonArray.length(); i++) {
            segmentBean = new SegmentBean(participleJsonArray.getJSONObject(i));
            participle.add(segmentBean);
        }

        JSONArray verticalsJsonArray = analysisJSON.optJSONArray(KEY_VERTICAL);

        if (verticalsJsonArray == null || verticalsJsonArray.length() == 0) {
            return;
        }

        verticals = new ArrayList<>();

        JSONObject jsonVertical;
        String typeId;
        for (int i = 0; i < verticalsJsonArray.length(); i++) {
            jsonVertical = verticalsJsonArray.getJSONObject(i);
            typeId = jsonVertical.optString("typeId");
            //跳过无类型以及类型为5和102的推荐
            if (TextUtils.isEmpty(typeId)
                    || "5".equals(typeId)
                    || "102".equals(typeId)) {
                continue;
            }

            // contains relies on RecommendBean.equals, which compares the full JSON text. Only
            // entries with identical text are dropped, so the same fields in a different key order
            // are both kept. Server order is otherwise preserved.
            RecommendBean recommendBean = new RecommendBean(jsonVertical);
            if (!verticals.contains(recommendBean)) {
                verticals.add(recommendBean);
            }
        }
    }

    public String getOcrContent() {
        return ocrContent;
    }

    public List<SegmentBean> getParticiple() {
        return participle;
    }

    /**
     * Rebuilds the segment array from each bean's convert2JSON; returns null when there are no
     * segments.
     */
    public JSONArray getSegmentJson() {
        if (participle == null || participle.isEmpty()) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (SegmentBean segmentBean : participle) {
            jsonArray.put(segmentBean.convert2JSON());
        }
        return jsonArray;
    }

    /**
     * Same approach as getSegmentJson, applied to the filtered recommendations.
     */
    public JSONArray getVerticalJson() {
        if (verticals == null || verticals.isEmpty()) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (RecommendBean recommendBean : verticals) {
            jsonArray.put(recommendBean.convert2JSON());
        }
        return jsonArray;
    }

    public List<RecommendBean> getVerticals() {
        return verticals;
    }

    public boolean needUpdateContacts() {
        return needUpdateContacts;
    }

    public boolean needUpdateTime() {
        return needUpdateTime;
    }

    public void setOcrContent(String ocrContent) {
        this.ocrContent = ocrContent;
    }

    public void setParticiple(List<SegmentBean> participle) {
        this.participle = participle;
    }

    public void setVerticals(List<RecommendBean> verticals) {
        this.verticals = verticals;
    }

    /**
     * Mutates and returns the stored server object; after the no-arg constructor a new empty
     * object is created and stored first.
     */
    public JSONObject toJSON() {
        if (mServerJSON == null) {
            mServerJSON = new JSONObject();
        }
        // Keys are only added or overwritten, never removed. An empty ocrContent or an empty list
        // therefore leaves whatever value the stored object already had, including one written by
        // an earlier call.
        try {
            if (!TextUtils.isEmpty(ocrContent)) {
                mServerJSON.put(KEY_OCR_CONTENT, ocrContent);
            }
            JSONArray segmentJsonArray = getSegmentJson();
            if (segmentJsonArray != null) {
                mServerJSON.put(KEY_PARTICIPLE, segmentJsonArray);
            }
            JSONArray verticalJsonArray = getVerticalJson();
            if (verticalJsonArray != null) {
                mServerJSON.put(KEY_VERTICAL, verticalJsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mServerJSON;
    }

    @Override
    public String toJsonString() {
        return toJSON().toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
