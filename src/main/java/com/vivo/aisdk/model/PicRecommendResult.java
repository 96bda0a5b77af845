/*
 * Holds picture recommendations as an ordered list of RecommendBean plus several metadata strings,
 * and renders them as one JSON object. The array constructor fills only the list; the metadata
 * fields come only through setters. toJSON writes each non-empty metadata field first and the list
 * last, under data.
 */
package com.vivo.aisdk.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicRecommendResult implements IBeanResult {

    private List<RecommendBean> verticals;
    private boolean hasProduct;
    private String logId;
    private String subjectId;
    private String requestId;
    private String totalStat;
    private String preClasses;
    private String message;

    public PicRecommendResult() {
    }

    /**
     * Every array element becomes a bean in array order, with no typeId filtering and no duplicate
     * removal. An empty array gives an empty, non-null list, and a non-object element throws
     * JSONException.
     */
    public PicRecommendResult(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) {
            throw new JSONException("Json data error!");
        }

        verticals = new ArrayList<>();
        RecommendBean recommendBean;
        for (int i = 0; i < jsonArray.length(); i++) {
            recommendBean = new RecommendBean(jsonArray.getJSONObject(i));
            verticals.add(recommendBean);
        }
    }

    public String getLogId() {
        return logId;
    }

    public String getMessage() {
        return message;
    }

    public String getPreClasses() {
        return preClasses;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getTotalStat() {
        return totalStat;
    }

    public List<RecommendBean> getVerticals() {
        return verticals;
    }

    public boolean hasProduct() {
        return hasProduct;
    }

    /**
     * True for both a null list and an empty one, so a default-constructed result counts as empty.
     */
    public boolean isEmpty() {
        return verticals == null || verticals.size() == 0;
    }

    public void setHasProduct(boolean hasProduct) {
        this.hasProduct = hasProduct;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPreClasses(String preClasses) {
        this.preClasses = preClasses;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public void setTotalStat(String totalStat) {
        this.totalStat = totalStat;
    }

    public void setVerticals(List<RecommendBean> verticals) {
        this.verticals = verticals;
    }

    /**
     * hasProduct is not written. Example: logId "a1" with one vertical gives
     * {"logId":"a1","data":[{...}]}.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(logId)) {
                jsonObject.put("logId", logId);
            }
            if (!TextUtils.isEmpty(subjectId)) {
                jsonObject.put("subjectId", subjectId);
            }
            if (!TextUtils.isEmpty(requestId)) {
                jsonObject.put("requestId", requestId);
            }
            if (!TextUtils.isEmpty(preClasses)) {
                jsonObject.put("preClasses", preClasses);
            }
            if (!TextUtils.isEmpty(message)) {
                jsonObject.put("message", message);
            }
            // totalStat must be JSON object text. If it fails to parse, the catch below returns
            // the object without totalStat or data, because both steps come after this point.
            if (!TextUtils.isEmpty(totalStat)) {
                jsonObject.put("totalStat", new JSONObject(totalStat));
            }
            // With no verticals the object carries metadata only, with no data key.
            if (verticals == null || verticals.isEmpty()) {
                return jsonObject;
            }
            JSONArray jsonArray = new JSONArray();
            for (RecommendBean recommendBean : verticals) {
                jsonArray.put(recommendBean.convert2JSON());
            }
            jsonObject.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toJsonString() {
        return toJSON().toString();
    }
}
