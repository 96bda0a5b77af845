/*
 * Parses a text-analysis JSON response into two flags, an ordered list of segments and a sorted
 * set of recommendations. It can also serialise them back to JSON text. The constructor reads
 * "hasTime" and "hasContact" into the flags and requires a non-empty "participle" array. It also
 * reads an optional "verticals" array, filtered by typeId. The getSegmentJson and getVerticalJson
 * string builders feed both getParticiplesJSON and toJsonString. The two flags are only read back
 * through their getters and are not written out as JSON.
 */
package com.vivo.aisdk.model;

import com.vivo.aisdk.exception.ServerErrorException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextAnalyseResult implements IBeanResult {
    private boolean needUpdateContacts;// 是否需要更新联系人数据
    private boolean needUpdateTime;// 是否需要更新时间
    private List<SegmentBean> participle;
    private Set<RecommendBean> verticals;

    public TextAnalyseResult() {
    }

    /**
     * A missing "participle" key makes getJSONArray throw JSONException before the emptiness
     * check. An empty array raises ServerErrorException instead.
     */
    public TextAnalyseResult(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("new textAnalyseResult json should not be null!");
        }
        JSONObject jSONObject;
        // Each flag keeps its default false when its key is absent.
        if (json.has("hasTime")) {
            this.needUpdateTime = json.getBoolean("hasTime");
        }
        if (json.has("hasContact")) {
            this.needUpdateContacts = json.getBoolean("hasContact");
        }
        // 分词
        JSONArray jSONArray = json.getJSONArray("participle");
        if (jSONArray == null || jSONArray.length() == 0) {
            throw new ServerErrorException("get server result, participle is null!");
        }
        this.participle = new ArrayList<>();
        for (int i = 0; i < jSONArray.length(); i++) {
            SegmentBean segmentBean = new SegmentBean(jSONArray.getJSONObject(i));
            this.participle.add(segmentBean);
        }
        // 垂直数据
        if (json.has("verticals")) {
            JSONArray jSONArray2 = json.getJSONArray("verticals");
            // The TreeSet keeps entries in RecommendBean's natural ordering and drops any that
            // compare equal to one already added. So the set can be smaller than the number of
            // accepted entries.
            this.verticals = new TreeSet<>();
            for (int i = 0; i < jSONArray2.length(); i++) {
                jSONObject = jSONArray2.getJSONObject(i);
                // entries with typeId "5" or "102" are skipped
                if (jSONObject.has("typeId")) {
                    String type = jSONObject.getString("typeId");
                    if (!"5".equals(type) && !"102".equals(type)) {
                        RecommendBean recommendBean = new RecommendBean(jSONObject);
                        this.verticals.add(recommendBean);
                    }
                }
            }
        }
    }

    public List<SegmentBean> getParticiple() {
        return this.participle;
    }

    /**
     * Returns an empty JSONArray instead of null when there are no segments, so callers can
     * iterate without a null check.
     */
    public JSONArray getParticiplesJSON() throws JSONException {
        String participleJson = getSegmentJson();
        if (participleJson == null) {
            return new JSONArray();
        }
        return new JSONArray(participleJson);
    }

    public String getSegmentJson() {
        if (this.participle == null || this.participle.isEmpty()) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        int i = 0;
        while (i < this.participle.size()) {
            stringBuilder.append(this.participle.get(i).toJsonString());
            i++;
            if (i < this.participle.size()) {
                stringBuilder.append(",");
            }
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Entries appear in the TreeSet's sorted order, not in the order the server sent them.
     */
    public String getVerticalJson() {
        if (this.verticals == null || this.verticals.isEmpty()) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        if (this.verticals != null) {
            stringBuilder.append("[");
            int count = 0;
            for (RecommendBean recommendBean : this.verticals) {
                stringBuilder.append(recommendBean.toJsonString());
                count++;
                // count is compared with the set size so that no comma follows the last entry.
                if (count < this.verticals.size()) {
                    stringBuilder.append(",");
                }
            }
            stringBuilder.append("]");
        }
        return stringBuilder.toString();
    }

    public Set<RecommendBean> getVerticals() {
        return this.verticals;
    }

    public boolean needUpdateContacts() {
        return this.needUpdateContacts;
    }

    public boolean needUpdateTime() {
        return this.needUpdateTime;
    }

    public void setParticiple(List<SegmentBean> segmentBeans) {
        this.participle = segmentBeans;
    }

    public void setVerticals(Set<RecommendBean> verticals) {
        this.verticals = verticals;
    }

    @Override
    public String toJsonString() {
        // Example: segments A,B and no verticals give {"participle":[A,B]}. With one vertical V
        // the result is {"participle":[A,B],"verticals":[V]}. Without segments the result is null
        // even if verticals exist.
        if (this.participle == null || this.participle.isEmpty()) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{\"participle\":");
        stringBuilder.append(getSegmentJson());
        if (!(this.verticals == null || this.verticals.isEmpty())) {
            stringBuilder.append(",\"verticals\":");
            stringBuilder.append(getVerticalJson());
        }
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
