/*
 * Reads an Android system property by reflection on android.os.SystemProperties, choosing
 * getBoolean, getInt or get from the runtime type of the default value.
 */
package app.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * class only for using SystemProperties constant.
 *
 */
public class SystemPropertyUtil {

    /**
     * 从SystemProperties中获取某个属性值
     *
     * @param key   属性对应的Key
     * @param defVal 默认值
     * @param <E>   泛型
     * @return      泛型实例
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <E> E get(String key, E defVal) {
        // An empty or null key returns the default without any lookup.
        if (TextUtils.isEmpty(key)) {
            return defVal;
        }
        E result = defVal;
        try {
            Class SPClass = Class.forName("android.os.SystemProperties");
            Method method;
            Object res = null;
            // A null default uses the string getter; any other type, such as Long, finds no
            // getter, so the default is returned.
            if (defVal instanceof Boolean) {
                method = SPClass.getMethod("getBoolean", new Class[]{String.class, boolean.class});
            } else if (defVal instanceof Integer) {
                method = SPClass.getMethod("getInt", new Class[]{String.class, int.class});
            } else if (defVal instanceof String || defVal == null) {
                method = SPClass.getMethod("get", new Class[]{String.class, String.class});
            } else {
                method = null;
            }
            if (method != null) {
                // The getters are static, so invoke ignores its first argument; any reflection
                // failure falls to the catch and leaves the default as the result.
                res = method.invoke(SPClass, key, defVal);
                result = (E) res;
            }
        } catch (Exception e) {
            // ignore
        }
        return result;
    }
}
