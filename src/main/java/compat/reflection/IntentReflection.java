package compat.reflection;

import java.lang.reflect.Field;

import log2.Logger;

/**
 * Reads public static int constants by name, with a caller-supplied fallback.
 */
public class IntentReflection {

    private static final String TAG = "IntentReflection";

    /**
     * invokeIntconstants
     * @param className String Class名
     * @param fieldName String 常量名
     * @param defaultValue int 默认值
     * @return int
     */
    public static int getIntConstant(String className, String fieldName, int defaultValue) {
        int reslut;
        try {
            Class<?> clazz = Class.forName(className);
            Field field = clazz.getField(fieldName);
            // Any failure, including a missing field, a non-Integer value or a null unboxing,
            // falls back to defaultValue.
            reslut = (Integer) field.get(clazz);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "invokeIntconstants", e);
            reslut = defaultValue;
        }
        return reslut;
    }
}
