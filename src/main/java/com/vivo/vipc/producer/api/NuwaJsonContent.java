/*
 * Holds a Nuwa card update as two lists, view value updates and function calls, and converts it to
 * and from a JSONObject with the keys updateCommonValues and functions. Instances come from the
 * public constructor with empty lists, from staticFrom parsing JSON, or from the Builder, which
 * appends one entry per call. The lists are public and mutable, so fromJsonObj appends to whatever
 * they already hold.
 */
package com.vivo.vipc.producer.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jsmodel.ArgsBean;
import jsmodel.FunctionsBean;
import jsmodel.UpdateCommonValuesBean;

public class NuwaJsonContent {
    public List<UpdateCommonValuesBean> updateCommonValues = new ArrayList<>();
    public List<FunctionsBean> functions = new ArrayList<>();
    
    public static Builder newBuilder() {
        return new Builder();
    }

    public NuwaJsonContent() {
    }

    public static  NuwaJsonContent staticFrom(JSONObject jsonObject) {
        NuwaJsonContent content = new NuwaJsonContent();
        // A null object gives a content whose two lists are both empty.
        content.fromJsonObj(jsonObject);
        return content;
    }

    public void fromJsonObj(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        JSONArray updateCommonValuesDatas = jsonObject.optJSONArray("updateCommonValues");
        // A missing key or an empty array leaves that list untouched. Elements that are not
        // objects reach fromJson as null through optJSONObject, and whatever fromJson returns is
        // still added.
        if (updateCommonValuesDatas != null && updateCommonValuesDatas.length() > 0) {
            for (int i=0; i<updateCommonValuesDatas.length(); i++) {
                updateCommonValues.add(UpdateCommonValuesBean.fromJson(updateCommonValuesDatas.optJSONObject(i)));
            }
        }
        JSONArray functionsDatas = jsonObject.optJSONArray("functions");
        if (functionsDatas != null && functionsDatas.length() > 0) {
            for (int i=0; i<functionsDatas.length(); i++) {
                functions.add(FunctionsBean.fromJson(functionsDatas.optJSONObject(i)));
            }
        }
    }

    /**
     * Both keys are always written, as empty arrays when the lists are empty.
     */
    public JSONObject toJsonObj() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray valueArray = new JSONArray();
        for (UpdateCommonValuesBean updateCommonValuesBean : updateCommonValues) {
            valueArray.put(updateCommonValuesBean.toJson());
        }
        jsonObject.putOpt("updateCommonValues", valueArray);

        JSONArray functionArray = new JSONArray();
        for (FunctionsBean functionsBean : functions) {
            functionArray.put(functionsBean.toJson());
        }
        jsonObject.putOpt("functions", functionArray);
        return jsonObject;
    }

    @Override
    public String toString() {
        return "NuwaJsonContent{" +
                "updateCommonValues=" + updateCommonValues +
                ", functions=" + functions +
                '}';
    }

    /**
     * The builder's lists are taken by reference, so two builds from one builder give instances
     * that share the same lists.
     */
    private NuwaJsonContent(Builder builder) {
        updateCommonValues = builder.updateCommonValues;
        functions = builder.functions;
    }

    public static final class Builder {
        private List<UpdateCommonValuesBean> updateCommonValues = new ArrayList<>();
        private List<FunctionsBean> functions = new ArrayList<>();

        private Builder() {
        }

        public NuwaJsonContent build() {
            return new NuwaJsonContent(this);
        }

        public Builder setText(String viewId, String content) {
            // Each text or image call adds one value entry of kind "text" or "image". The
            // overloads without a description pass null in its place.
            updateCommonValues.add(UpdateCommonValuesBean.create(viewId, "text", content, null));
            return this;
        }

        public Builder setText(String viewId, String content, String contentDescription) {
            updateCommonValues.add(UpdateCommonValuesBean.create(viewId, "text", content, contentDescription));
            return this;
        }

        public Builder setImg(String viewId, String uri) {
            updateCommonValues.add(UpdateCommonValuesBean.create(viewId, "image", uri, null));
            return this;
        }

        public Builder setImg(String viewId, String uri, String contentDescription) {
            updateCommonValues.add(UpdateCommonValuesBean.create(viewId, "image", uri, contentDescription));
            return this;
        }

        public Builder setArgs(String viewId, List<ArgsBean> argsBeans) {
            // Adds one setVisibility function entry for the view, using the caller's argument list
            // exactly as given.
            functions.add(FunctionsBean.create(viewId, "setVisibility", argsBeans));
            return this;
        }

        public Builder setVisible(String viewId) {
            // The three visibility helpers differ only in the Integer argument string handed to
            // setVisibility. Each call adds one function entry, so calling two of them for the
            // same view queues both.
            functions.add(FunctionsBean.createWithArg(viewId, "setVisibility", ArgsBean.create("Integer", "0")));
            return this;
        }

        public Builder setInvisible(String viewId) {
            functions.add(FunctionsBean.createWithArg(viewId, "setVisibility", ArgsBean.create("Integer", "4")));
            return this;
        }

        public Builder setGone(String viewId) {
            functions.add(FunctionsBean.createWithArg(viewId, "setVisibility", ArgsBean.create("Integer", "8")));
            return this;
        }
    }
}
