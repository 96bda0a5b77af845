/*
 * Turns a parsed server response into a string. When Utils.isNewDataParseVersion accepts the
 * configured version, the whole response is returned. Otherwise the "data" field is read as an
 * object, an array or a plain string, according to the type passed at construction.
 */
package com.vivo.aisdk.converter;

import android.text.TextUtils;

import com.vivo.aisdk.http.convert.BaseConverter;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 根据type返回data中的jsonobject/jsonarray/string。
 */
public class BaseStringConverter extends BaseConverter<String> {

    public static final int JSON_OBJECT = 1;
    public static final int JSON_ARRAY = JSON_OBJECT + 1;
    public static final int STRING = JSON_ARRAY + 1;

    /**
     * Defaults to 1 when the single-argument constructor is used.
     */
    private int version = 1;

    /**
     * One of JSON_OBJECT (1), JSON_ARRAY (2) or STRING (3); any other value makes doConvert return
     * null.
     */
    private int mType;

    public BaseStringConverter(int type) {
        this.mType = type;
    }

    public BaseStringConverter(int type, int version) {
        this.mType = type;
        this.version = version;
    }

    @Override
    protected String doConvert(JSONObject object) {
        if (Utils.isNewDataParseVersion(version)) {
            return object.toString();
        }

        switch (mType) {
            case JSON_OBJECT:
                JSONObject jsonObject = object.optJSONObject("data");
                if (jsonObject == null) {
                    LogUtils.i("server return null");
                    // A missing or non-object "data" yields an empty object string rather than
                    // null, so callers still get JSON they can parse.
                    return "{}";
                }
                return jsonObject.toString();

            case JSON_ARRAY:
                JSONArray jsonArray = object.optJSONArray("data");
                if (jsonArray == null) {
                    LogUtils.i("server return null");
                    // Likewise, a missing array yields "[]" instead of null.
                    return "[]";
                }
                return jsonArray.toString();

            case STRING:
                // optString gives an empty string when "data" is absent, so this case returns ""
                // rather than null and only logs.
                String data = object.optString("data");
                if (TextUtils.isEmpty(data)) {
                    LogUtils.i("server return null");
                }
                return data;

            default:
                LogUtils.w("do not support!");
                return null;
        }
    }

}
