/*
 * Binds annotated fields of a subclass to a SharedPreferences file through reflection. The
 * constructor builds the file name from the class's PrefFileName value and the preferenceName
 * argument, then opens the file through FbeUtil's storage context. readAll scans PrefField fields
 * once and copies each stored value into its field, decrypting strings of the encrypt group with
 * KeyStoreUtil. apply and commit write the fields back, all of them or one group, encrypting those
 * same strings. All three hold one lock, and readAll must run first: until it builds the key map,
 * apply writes nothing and commit returns false.
 */
package com.vivo.httpdns.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import log2.Logger;
import com.vivo.httpdns.util.CommonUtil;
import com.vivo.httpdns.util.FbeUtil;
import com.vivo.httpdns.util.KeyStoreUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Title: Base BeanCache<br>
 */
public abstract class PreferenceCache {
    private static final String TAG = "Cache";
    /**
     * Type codes picked by getClassType from a field's declared type; read and write switch on
     * them to choose the SharedPreferences getter and putter.
     */
    private static final int TYPE_Un_know = 0;
    private static final int TYPE_String = 1;
    private static final int TYPE_boolean = 2;
    private static final int TYPE_short = 3;
    private static final int TYPE_int = 4;
    private static final int TYPE_long = 5;
    private static final int TYPE_float = 6;
    private static final int TYPE_StringSet = 7;
    /**
     * Passing GROUP_ALL to update writes every field; any other value writes only fields whose
     * PrefField group equals it.
     */
    private static final int GROUP_ALL = -1;
    private static final int GROUP_PRIORITY = 0;
    /**
     * String fields in this group are stored encrypted and decrypted on read.
     */
    public static final int GROUP_ENCRYPT = 1;
    /**
     * Guards mKeyValues and the reflective field reads and writes done by readAll, apply and
     * commit.
     */
    private final Object mLock = new Object();
    private String mFileName;
    protected Context mContext;
    private SharedPreferences mPreference;
    /**
     * Maps each preference key to its field metadata; stays null until the first readAll.
     */
    private Map<String, FieldParams> mKeyValues;
    /**
     * Set once stored values have been loaded; later readAll calls return without reading again,
     * even with force.
     */
    private boolean mFetchDefaultValue;

    /**
     * Leaves mPreference and mFileName unset; only the other constructor opens a preference file.
     */
    public PreferenceCache() {
    }

    public PreferenceCache(Context context, String preferenceName) {
        mContext = context;

        mFetchDefaultValue = false;
        String entryName = getEntryName();

        // 参数entryName和参数preferenceName有任意一个为空，则以非空值作为preference file name
        // 两个都有值时，组合一个
        if (!TextUtils.isEmpty(preferenceName)) {
            // Example: a class annotated with "net" and preferenceName "cfg" gives file "net-cfg";
            // with an empty annotation value the file is just "cfg".
            if (!TextUtils.isEmpty(entryName)) {
                mFileName = entryName + "-" + preferenceName;
            } else {
                mFileName = preferenceName;
            }
        } else {
            mFileName = entryName;
        }

        if (TextUtils.isEmpty(mFileName)) {
            // Reached when both names are empty, so a subclass needs a PrefFileName value or a
            // non-empty preferenceName.
            throw new IllegalAccessError("must set preference file name!!");
        } else {
            try {
                mPreference = FbeUtil.getStorageContext(context).getSharedPreferences(mFileName, Context.MODE_PRIVATE);
            } catch (Exception e) {
                // The exception is only logged, and mPreference then stays null.
                Logger.error(TAG, "Cache getSharedPreferences exception: " + e);
            }
        }
    }

    public void apply() {
        apply(GROUP_ALL);
    }

    public void apply(int group) {
        synchronized (mLock) {
            SharedPreferences.Editor editor = update(group);
            if (editor != null) {
                editor.apply();
            }
        }
    }

    public boolean commit() {
        return commit(GROUP_ALL);
    }

    public boolean commit(int group) {
        synchronized (mLock) {
            SharedPreferences.Editor editor = update(group);
            if (editor != null) {
                // commit returns whether the write succeeded; apply hands the write off
                // asynchronously and reports nothing.
                return editor.commit();
            }
            return false;
        }
    }

    public PreferenceCache readAll() {
        return readAll(false);
    }

    public PreferenceCache readAll(boolean force) {
        synchronized (mLock) {
            // Field metadata is gathered once and reused by every later read and write.
            if (mKeyValues == null) {
                mKeyValues = initKeyParams();
            }
            if (!mFetchDefaultValue) {
                for (Map.Entry<String, FieldParams> entry : mKeyValues.entrySet()) {
                    String key = entry.getKey();
                    FieldParams params = entry.getValue();
                    // With force, each field's current value becomes the read default, so a key
                    // absent from the file leaves the field unchanged; without force the default
                    // is null.
                    if (force) {
                        // 以字段当前值作为读取时的默认值
                        FieldParams.setValue(params, get(FieldParams.getField(params)));
                    }

                    // 无论 force 与否,都读取 sp 数据
                    Object value = read(key, FieldParams.getType(params), FieldParams.getValue(params));
                    // When the key is absent, read returns the default object itself, so the
                    // identity check skips decryption and the default is set back. A null result
                    // reaches set below, and for a primitive field Field.set rejects null, which
                    // set swallows, so the field keeps its value.
                    if (value != null && value != FieldParams.getValue(params)) {
                        if (FieldParams.getGroup(params) == GROUP_ENCRYPT && FieldParams.getType(params) == TYPE_String) {
                            try {
                                // A decryption failure or a non-ASCII result leaves the field
                                // untouched, and the continue skips the plain set below so
                                // ciphertext never lands in the field.
                                String result = KeyStoreUtil.decryptString((String) value);
                                // 不是可见字符，不进行缓存
                                if (!CommonUtil.isAscii(result)) {
                                    if (Logger.enabled) {
                                        Logger.info(TAG, key + " decrypt value is not ASCII characters");
                                    }
                                } else {
                                    set(FieldParams.getField(params), result);
                                }
                            } catch (Exception e) {
                                if (Logger.enabled) {
                                    Logger.error(TAG, "config decrypt failed! field:" + FieldParams.getField(params).getName(), e);
                                }
                            }
                            continue;
                        }
                    }
                    set(FieldParams.getField(params), value);
                }
                mFetchDefaultValue = true;
            }
            return this;
        }
    }

    public String toSimpleString() {
        return toStringInner(true);
    }

    @Override
    public String toString() {
        return toStringInner(false);
    }

    /**
     * The simple form is {name:value;...}; the full form adds each key and the file, e.g. field
     * timeout with key t, value 5, file cfg gives {timeout@t:5;}->cfg.xml. Entry order follows the
     * HashMap and is not fixed.
     */
    private String toStringInner(boolean simple) {
        StringBuilder builder = new StringBuilder("{");
        if (mKeyValues != null) {
            for (Map.Entry<String, FieldParams> entry : mKeyValues.entrySet()) {
                String key = entry.getKey();
                FieldParams params = entry.getValue();
                builder.append(FieldParams.getField(params).getName());
                if (!simple) {
                    builder.append("@");
                    builder.append(key);
                }
                builder.append(":");
                Object fieldValue = get(FieldParams.getField(params));
                if (!(fieldValue instanceof Set)) {
                    builder.append(fieldValue);
                } else {
                    builder.append(fieldValue.toString());
                }
                builder.append(";");
            }
        }
        builder.append("}");
        if (!simple) {
            builder.append("->");
            builder.append(mFileName).append(".xml");
        }
        return builder.toString();
    }

    /**
     * Builds an editor without saving it: each selected field's current value is put under its
     * key, and the caller applies or commits.
     */
    private SharedPreferences.Editor update(int group) {
        if (mKeyValues != null) {
            SharedPreferences.Editor editor = mPreference.edit();
            for (Map.Entry<String, FieldParams> entry : mKeyValues.entrySet()) {
                String key = entry.getKey();
                FieldParams params = entry.getValue();
                if (group != GROUP_ALL && FieldParams.getGroup(params) != group) continue;
                Object value = get(FieldParams.getField(params));
                // A null value reaches write only for String or Set fields, and per the
                // SharedPreferences API, putting null removes the key.
                if (value != null) {
                    if (FieldParams.getGroup(params) == GROUP_ENCRYPT && FieldParams.getType(params) == TYPE_String) {
                        // Empty encrypted strings are skipped, and a failed encryption writes
                        // nothing, so either way the file keeps its previous value for that key.
                        if (TextUtils.isEmpty((String) value)) continue;
                        try {
                            String encrypt = KeyStoreUtil.encryptString((String) value);
                            write(editor, key, FieldParams.getType(params), encrypt);
                        } catch (Exception e) {
                            if (Logger.enabled) {
                                Logger.error(TAG, "config encrypt failed! field:" + FieldParams.getField(params).getName(), e);
                            }
                        }
                        continue;
                    }
                }
                write(editor, key, FieldParams.getType(params), value);
            }
            return editor;
        }
        return null;
    }

    private Object read(String key, int valueType, Object defaultValue) {
        Object result = null;
        // Primitive getters need a non-null default, so one is supplied only after confirming the
        // key exists, where its value never shows; an absent key with no default yields null.
        if (defaultValue == null && valueType != TYPE_String && valueType != TYPE_StringSet) {
            if (!mPreference.contains(key)) {
                return null;
            }
            // false for boolean, 0L for long, 0f for float, and Integer 0 for short and int.
            defaultValue = valueType == TYPE_boolean ? (Object) Boolean.FALSE : valueType == TYPE_long ? (Object) 0L
                    : valueType == TYPE_float ? (Object) 0f : (Object) 0;
        }
        switch (valueType) {
            case TYPE_String:
                result = mPreference.getString(key, (String) defaultValue);
                break;
            case TYPE_boolean:
                result = mPreference.getBoolean(key, (Boolean) defaultValue);
                break;
            case TYPE_short:
                // Shorts are stored as ints and narrowed here, e.g. a stored 70000 reads back as
                // 4464.
                result = (short) mPreference.getInt(key, ((Number) defaultValue).intValue());
                break;
            case TYPE_int:
                // If the key was stored as a long, getInt throws ClassCastException and the value
                // is read with getLong instead.
                try {
                    result = mPreference.getInt(key, (Integer) defaultValue);
                    // from int to long
                } catch (ClassCastException e) {
                    if (Logger.enabled) {
                        Logger.warnWithThrowable(TAG, "read key: " + key + ", type: " + valueType, e);
                    }
                    long defaultLong = 0;
                    if (defaultValue instanceof Integer) {
                        defaultLong = (int) defaultValue;
                    } else if (defaultValue instanceof Long) {
                        defaultLong = (long) defaultValue;
                    }
                    result = mPreference.getLong(key, defaultLong);
                }
                break;
            case TYPE_long:
                try {
                    // A key stored as an int makes getLong throw, so it is read as an Integer;
                    // Field.set widens that for a long field.
                    result = mPreference.getLong(key, (Long) defaultValue);
                    // from long to int
                } catch (ClassCastException e) {
                    if (Logger.enabled) {
                        Logger.warnWithThrowable(TAG, "read key: " + key + ", type: " + valueType, e);
                    }
                    int defaultInt = 0;
                    if (defaultValue instanceof Long) {
                        defaultInt = (int) (long) defaultValue;
                    } else if (defaultValue instanceof Integer) {
                        defaultInt = (int) defaultValue;
                    }
                    result = mPreference.getInt(key, defaultInt);
                }
                break;
            case TYPE_float:
                result = mPreference.getFloat(key, (Float) defaultValue);
                break;
            case TYPE_StringSet:
                result = mPreference.getStringSet(key, (Set<String>) defaultValue);
                break;
            default:
                break;
        }
        return result;
    }

    private void write(SharedPreferences.Editor editor, String key, int vauleType, Object value) {
        // Each cast follows the type code, so value must be the matching boxed type; shorts are
        // written as ints to mirror read.
        switch (vauleType) {
            case TYPE_String:
                editor.putString(key, (String) value);
                break;
            case TYPE_boolean:
                editor.putBoolean(key, (Boolean) value);
                break;
            case TYPE_short:
                editor.putInt(key, (Short) value);
                break;
            case TYPE_int:
                editor.putInt(key, (Integer) value);
                break;
            case TYPE_long:
                editor.putLong(key, (Long) value);
                break;
            case TYPE_float:
                editor.putFloat(key, (Float) value);
                break;
            case TYPE_StringSet:
                editor.putStringSet(key, (Set<String>) value);
                break;
            default:
                break;
        }
    }

    /**
     * Reads this instance's field by reflection; any failure yields null.
     */
    private Object get(Field field) {
        Object obj = null;
        try {
            field.setAccessible(true);
            obj = field.get(PreferenceCache.this);
        } catch (Throwable ignore) {
        }
        return obj;
    }

    /**
     * Failures, such as null or a mismatched value for a primitive field, are ignored and leave
     * the field unchanged.
     */
    private void set(Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(PreferenceCache.this, value);
        } catch (Throwable ignore) {
        }
    }

    /**
     * 通过反射，收集指定注解下的Field，及Field属性<br>
     *
     * @return key为prefernece保存的Map<br>
     */
    private Map<String, FieldParams> initKeyParams() {
        // Walks from the runtime class up to, but not including, PreferenceCache, so fields of
        // intermediate subclasses are collected too.
        Class<?> objClass = PreferenceCache.this.getClass();
        Map<String, FieldParams> keyParamsMap = new HashMap<>();
        while (objClass != null && objClass != PreferenceCache.class) {
            Field[] fields = objClass.getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(PrefField.class)) {
                    PrefField prefField = field.getAnnotation(PrefField.class);
                    String key = prefField.value();
                    int group = prefField.group();
                    if (!TextUtils.isEmpty(key)) {
                        // A key used twice anywhere in the hierarchy throws instead of letting one
                        // field shadow another.
                        if (!keyParamsMap.containsKey(key)) {
                            int type = getClassType(field.getType());
                            // The read default starts as null until readAll(true) fills it.
                            keyParamsMap.put(key, new FieldParams(group, field, type, null));
                        } else {
                            throw new IllegalArgumentException(" preference key: " + key + ", has exist!!");
                        }
                    }
                }
            }
            objClass = objClass.getSuperclass();
        }
        return keyParamsMap;
    }

    private int getClassType(Class<?> classType) {
        int type;
        if (classType == String.class) {
            type = TYPE_String;
        } else if (classType == boolean.class) {
            type = TYPE_boolean;
        } else if (classType == short.class) {
            type = TYPE_short;
        } else if (classType == int.class) {
            type = TYPE_int;
        } else if (classType == long.class) {
            type = TYPE_long;
        } else if (classType == float.class) {
            type = TYPE_float;
        } else if (classType == Set.class) {
            type = TYPE_StringSet;
        } else {
            // Thrown on the first readAll for a PrefField of any other type, including boxed ones
            // such as Integer.
            throw new IllegalArgumentException("Unsupported field type for: " + classType.getName());
        }
        return type;
    }

    private String getEntryName() {
        String name = "";
        Class<?> clz = PreferenceCache.this.getClass();
        // The nearest class in the hierarchy carrying PrefFileName supplies the name; with none,
        // it stays empty.
        do {
            if (clz.isAnnotationPresent(PrefFileName.class)) {
                PrefFileName entryName = clz.getAnnotation(PrefFileName.class);
                if (entryName != null) {
                    name = entryName.value();
                    break;
                }
            }
            clz = clz.getSuperclass();
        } while (clz != null && clz != PreferenceCache.class);
        return name;
    }

    /**
     * 标记需要保存到 preference 的字段
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface PrefField {
        /**
         * Defaults to GROUP_PRIORITY, so a field is encrypted only when tagged GROUP_ENCRYPT.
         */
        int group() default GROUP_PRIORITY;

        /**
         * Preference key; an empty value excludes the field from reading and writing.
         */
        String value() default "";
    }

    /**
     * 指定 preference 文件名
     */
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface PrefFileName {
        String value() default "";
    }

    /**
     * Metadata for one annotated field: its reflected Field, type code, group and the read
     * default, accessed through static helpers.
     */
    public static class FieldParams {
        private final Field field;
        private final int type;
        /**
         * Not final, because readAll(true) replaces it with the field's current value.
         */
        private Object value;
        private final int group;

        public static Object getValue(FieldParams params) {
            return params.value;
        }

        public static Object setValue(FieldParams params, Object value) {
            return params.value = value;
        }

        public static Field getField(FieldParams params) {
            return params.field;
        }

        public static int getType(FieldParams params) {
            return params.type;
        }

        public static int getGroup(FieldParams params) {
            return params.group;
        }

        private FieldParams(int group, Field field, int type, Object value) {
            this.group = group;
            this.field = field;
            this.type = type;
            this.value = value;
        }
    }
}
