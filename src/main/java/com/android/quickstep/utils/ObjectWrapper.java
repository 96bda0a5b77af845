package com.android.quickstep.utils;

import android.os.Binder;
import android.os.IBinder;

/**
 * Carries a plain object in a binder, so that it can travel as an activity launch cookie and be
 * read back when the launched task's window comes in an animation target.
 */
public class ObjectWrapper<T> extends Binder {

    private T mObject;

    public ObjectWrapper(T object) {
        mObject = object;
    }

    public T get() {
        return mObject;
    }

    public void clear() {
        // Drops the reference, so the object can be freed even while something else still holds
        // this binder.
        mObject = null;
    }

    public static IBinder wrap(Object obj) {
        return new ObjectWrapper<>(obj);
    }

    /**
     * @return the wrapped object, or null when the binder was not made by {@link #wrap}.
     */
    public static Object unwrap(IBinder binder) {
        // Any other binder, null included, gives null.
        return binder instanceof ObjectWrapper ? ((ObjectWrapper) binder).get() : null;
    }
}
