package com.vivo.aiarch.easyipc.manager;

import androidx.annotation.NonNull;

import com.vivo.aiarch.easyipc.IObjectFactory;

import java.lang.reflect.Constructor;

/**
 * Makes a new object of the class through its no-argument constructor.
 */
public class ClassObjectFactory<T> implements IObjectFactory<T> {

    private final Class<T> mClass;

    public ClassObjectFactory(@NonNull Class<T> clazz) {
        mClass = clazz;
    }

    @Override
    public T newInstance() {
        try {
            // Also finds a private constructor, which setAccessible then allows calling. A class
            // without a no-argument constructor fails here.
            Constructor<T> constructor = mClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            // An exception thrown by the constructor itself arrives wrapped as a reflective
            // failure and ends up here too.
            throw new IllegalStateException("cannot create " + mClass.getName(), e);
        }
    }
}
