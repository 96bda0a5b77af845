package com.vivo.aisdk.scenesys.converter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json 转换器，用于将json对象转换为实体对象
 *
 */
public interface JsonConverter<T> {
    /**
     * 转换方法，将json对象转换为实体对象
     *
     * @param obj 待转换JSONObject
     * @return 转换后的对象
     */
    public T convert(JSONObject obj) throws JSONException;
}
