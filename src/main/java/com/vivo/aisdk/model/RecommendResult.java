/*
 * Collects recommendations into a TreeSet, so they are held in RecommendBean.compareTo order and
 * entries with identical JSON text collapse into one. toJsonString writes them back out as JSON
 * array text.
 */
package com.vivo.aisdk.model;

import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;

public class RecommendResult implements IBeanResult {

    private Set<RecommendBean> verticals;
    private boolean hasProduct;

    public RecommendResult() {
    }

    public RecommendResult(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) {
            throw new JSONException("Json data error!");
        }

        verticals = new TreeSet<>();
        RecommendBean recommendBean;
        for (int i = 0; i < jsonArray.length(); i++) {
            recommendBean = new RecommendBean(jsonArray.getJSONObject(i));
            // add drops a bean only when compareTo returns 0, which happens just for identical
            // JSON text.
            verticals.add(recommendBean);
        }
    }

    public Set<RecommendBean> getVerticals() {
        return verticals;
    }

    public boolean hasProduct() {
        return hasProduct;
    }

    public void setHasProduct(boolean hasProduct) {
        this.hasProduct = hasProduct;
    }

    public void setVerticals(Set<RecommendBean> verticals) {
        this.verticals = verticals;
    }

    @Override
    public String toJsonString() {
        // Returns null for a missing or empty set. The index counter adds a comma after every
        // element except the last, so three beans give "[a,b,c]" in sorted order, each written as
        // its stored text.
        if (verticals == null || verticals.isEmpty()) {
            return null;
        }
        StringBuilder jsonBuild = new StringBuilder();
        jsonBuild.append("[");
        int index = 0;
        for (RecommendBean recommendBean : verticals) {
            jsonBuild.append(recommendBean.toJsonString());
            index++;
            if (index < verticals.size()) {
                jsonBuild.append(",");
            }
        }
        jsonBuild.append("]");
        return jsonBuild.toString();
    }
}
