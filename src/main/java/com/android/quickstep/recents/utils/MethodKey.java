/*
 * Identifies a method by name plus parameter types, given either as class names or as Class
 * objects, so it can serve as a lookup key. Equality and hashing cover all three fields, so a key
 * built from names never equals one built from Class objects, even for the same method.
 */
package com.android.quickstep.recents.utils;

import java.util.Arrays;
import java.util.Objects;

public class MethodKey {

    private String name;
    private String[] parameterTypeNames;
    private Class[] parameterTypes;

    public MethodKey(String name) {
        this.name = name;
    }

    public MethodKey(String name, String[] parameterTypeNames) {
        this.name = name;
        this.parameterTypeNames = parameterTypeNames;
    }

    public MethodKey(String name, Class[] parameterTypes) {
        this.name = name;
        this.parameterTypes = parameterTypes;
    }

    public String getName() {
        return name;
    }

    public String[] getParameterTypeNames() {
        return parameterTypeNames;
    }

    /**
     * Given Class objects are returned first; otherwise each name is resolved with Class.forName
     * on every call, with no caching, and an unknown name throws ClassNotFoundException. A
     * name-only key gives null.
     */
    public Class<?>[] getParameterTypes() throws ClassNotFoundException {
        if (parameterTypes != null) {
            return parameterTypes;
        }
        if (parameterTypeNames != null) {
            Class<?>[] classes = new Class<?>[parameterTypeNames.length];
            for (int index = 0; index < parameterTypeNames.length; index++) {
                classes[index] = Class.forName(parameterTypeNames[index]);
            }
            return classes;
        }
        return null;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        MethodKey methodKey = (MethodKey) object;
        return Objects.equals(name, methodKey.name) && Arrays.equals(parameterTypeNames,
                methodKey.parameterTypeNames) && Arrays.equals(parameterTypes,
                methodKey.parameterTypes);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(name);
        result = 31 * result + Arrays.hashCode(parameterTypeNames);
        result = 31 * result + Arrays.hashCode(parameterTypes);
        return result;
    }
}
