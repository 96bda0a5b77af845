package app.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * JSON 字符串与JavaBean相互转换的工具类
 */
public class JsonUtil {

    /**
     * Gson 数据转换的具体实现类
     */
    public static final Gson gson = new GsonBuilder().create();

    /**
     * 将JavaBean转换为Json字符串
     *
     * @param value 源对象
     * @return 转换完成后的Json字符串
     */
    public static String toJson(Object value) {
        // On a serialization failure an empty string is returned, not null.
        if (gson != null) {
            try {
                return gson.toJson(value);
            } catch (Exception e) {
                Logger.error("JsonUtil", "bean2Json err:" + e.getMessage());
            }
        }
        return "";
    }

    /**
     * 将 Json 字符串转换为 JavaBean
     *
     * @param json     Json字符串
     * @param classOfT Json 字符串待转化后类型
     * @return 泛型实例
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        // Only JsonSyntaxException is caught; other exceptions from Gson reach the caller. Invalid
        // input gives null.
        if (gson != null) {
            try {
                return gson.fromJson(json, classOfT);
            } catch (JsonSyntaxException e) {
                Logger.error("JsonUtil", "json2Bean error:" + e.getMessage());
            }
        }
        return null;
    }

    /** Json to an object of the given type (e.g. a TypeToken's type); invalid input gives null. */
    public static <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            Logger.error("JsonUtil", "json2Type error:" + e.getMessage());
        }
        return null;
    }

    /**
     * A JSON array as a List: of the given element class, or of Gson's plain values (maps,
     * lists, strings, doubles) when the class is null. Invalid input gives null.
     */
    public static <T> List<T> fromJsonList(String json, Class<T> elementClass) {
        try {
            Type type = elementClass == null ? List.class
                    : TypeToken.getParameterized(List.class, elementClass).getType();
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            Logger.error("JsonUtil", "json2List error:" + e.getMessage());
        }
        return null;
    }

    /** A JSON object as a map from its keys to values of the given class; invalid input gives null. */
    public static <V> Map<String, V> fromJsonMap(String json, Class<V> valueClass) {
        try {
            Type type = TypeToken.getParameterized(Map.class, String.class, valueClass).getType();
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            Logger.error("JsonUtil", "json2Map error:" + e.getMessage());
        }
        return null;
    }
}
