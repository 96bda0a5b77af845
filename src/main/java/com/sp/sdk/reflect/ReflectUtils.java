package com.sp.sdk.reflect;

import com.sp.sdk.log.SdkLog;

import java.lang.reflect.Field;

/**
 * Reads hidden fields found by reflection; a field that could not be found, or cannot be read,
 * reads as 0.
 */
public class ReflectUtils {

    public static int getIntField(Field field, Object target) {
        if (field == null) {
            return 0;
        }
        try {
            // Access must be opened first. Any failure, such as a wrong field type or a null
            // target for an instance field, is logged and reads as 0.
            field.setAccessible(true);
            return field.getInt(target);
        } catch (Exception e) {
            SdkLog.e("get int field " + field.getName() + " failed!", e);
        }
        return 0;
    }

    public static long getLongField(Field field, Object target) {
        if (field == null) {
            return 0L;
        }
        try {
            field.setAccessible(true);
            return field.getLong(target);
        } catch (Exception e) {
            SdkLog.e("get long field " + field.getName() + " failed!", e);
        }
        return 0L;
    }
}
