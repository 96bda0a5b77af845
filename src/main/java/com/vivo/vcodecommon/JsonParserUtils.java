package com.vivo.vcodecommon;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json解析基类
 *
 */
public class JsonParserUtils {

    /**
     * Static helpers only, so instances are never created.
     */
    private JsonParserUtils() {
    }

    /**
     * 获取json数据中指定key的Boolean值
     *
     * @param param result数据中节点的key
     * @param json 传入的json对象
     * @return 和key对应的Boolean数据, 默认值为false
     */
    public static Boolean getBoolean(String param, JSONObject json) {
        // Missing key, JSON null, a non-boolean value or a null json all give false; the catch
        // covers the last two.
        try {
            return json.isNull(param) ? false : json.getBoolean(param);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 将字符串转换为float数据
     *
     * @param value 字符串
     * @return 转换后的float
     */
    private static float getFloat(String value) {
        // Empty or null text gives 0; "NaN" and "Infinity" parse through Float.valueOf and are
        // returned as they are.
        if (TextUtils.isEmpty(value)) {
            return 0.0f;
        }
        try {
            return Float.valueOf(value);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * 获取json数据中指定key的Float值
     *
     * @param param result数据中节点的key
     * @param json 传入的json对象
     * @return 和key对应的Float数据
     */
    public static float getFloat(String param, JSONObject json) {
        // Goes through the string form, so both 1.5 and "1.5" give 1.5f.
        String value = getRawString(param, json);
        return getFloat(value);
    }

    /**
     * 将字符串转换为Integer数据
     *
     * @param value 数字字符串
     * @return 转换后的int
     */
    private static int getInt(String value) {
        // Decimal text fails parseInt, so "12.5" gives 0, as does any value outside the int range.
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 获取json数据中指定key的Integer值
     *
     * @param param result数据中节点的key
     * @param json 传入的json对象
     * @return 和key对应的int数据, 转换异常为0
     */
    public static int getInt(String param, JSONObject json) {
        // Argument order picks the default: this (param, json) form returns 0 for a missing or bad
        // value.
        String rawString = getRawString(param, json);
        return getInt(rawString);
    }

    /**
     * 获取json数据中指定key的Integer值
     *
     * @param param result数据中节点的key
     * @param json 传入的json对象
     * @return 和key对应的int数据, 转换异常为-1
     */
    public static int getInt(JSONObject json, String param) {
        // The (json, param) form returns -1 instead, so a caller can tell a missing value from a
        // real 0.
        String rawString = getRawString(param, json);
        if (TextUtils.isEmpty(rawString)) {
            return -1;
        }
        try {
            return Integer.parseInt(rawString);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 获取json数据中指定key的JSONArray值
     *
     * @param param result的下一级节点
     * @param json json对象
     * @return 和key对应的Array数据
     */
    public static JSONArray getJSONArray(String param, JSONObject json) {
        JSONArray array = null;
        try {
            // A null key, a null json or JSON null all give null without throwing.
            if (param != null && json != null && !json.isNull(param)) {
                // A value that is not an array throws here and is turned into a null result.
                array = json.getJSONArray(param);
            }
        } catch (Exception e) {
        }
        return array;
    }

    /**
     * 将字符串转换为Long数据
     *
     * @param value 数字字符串
     * @return 转换后的long
     */
    private static long getLong(String value) {
        // Empty text or a bad or out-of-range number gives 0.
        if (TextUtils.isEmpty(value)) {
            return 0L;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 获取json数据中指定key的Long值
     *
     * @param param result数据中节点的key
     * @param json 传入的json对象
     * @return 和key对应的Long数据
     */
    public static long getLong(String param, JSONObject json) {
        String value = getRawString(param, json);
        return getLong(value);
    }

    /**
     * 获取json数据中指定key的JSONObject值
     *
     * @param param result的下一级节点
     * @param json json对象
     * @return 和key对应的JSONObject数据
     */
    public static JSONObject getObject(String param, JSONObject json) {
        JSONObject object = null;
        try {
            // A null json throws here and is swallowed, so the result is null.
            if (!json.isNull(param)) {
                object = json.getJSONObject(param);
            }
        } catch (Exception e) {
        }
        return object;
    }

    /**
     * 获取json数据中指定key的String值
     *
     * @param param result数据中节点的key
     * @param json 传入的json对象
     * @return 和key对应的String数据
     */
    public static String getRawString(String param, JSONObject json) {
        String string = null;
        try {
            // getString turns numbers and booleans into text, so 5 gives "5"; a missing key or
            // JSON null gives null.
            if (!json.isNull(param)) {
                string = json.getString(param);
            }
        } catch (Exception e) {
        }
        return string;
    }
}
