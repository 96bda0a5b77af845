package com.android.launcher3.util;

import android.content.Context;
import android.os.Looper;

import java.util.concurrent.ExecutionException;

/**
 * Holds one object per process that is created on the main thread with the application context
 * the first time it is asked for.
 */
public class MainThreadInitializedObject<T> {

    private final ObjectProvider<T> mProvider;
    private T mValue;

    public MainThreadInitializedObject(ObjectProvider<T> provider) {
        mProvider = provider;
    }

    public T get(Context context) {
        if (mValue == null) {
            // The object is only ever created on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // The application context, so the object never holds an activity.
                mValue = mProvider.get(context.getApplicationContext());
            } else {
                try {
                    // Other threads block until the main thread has created the object, so this
                    // must not be called from a thread that the main thread is waiting on.
                    return Executors.MAIN_EXECUTOR.submit(() -> get(context)).get();
                } catch (InterruptedException | ExecutionException e) {
                    // An interrupt or an exception from the provider comes back as an unchecked
                    // RuntimeException.
                    throw new RuntimeException(e);
                }
            }
        }
        return mValue;
    }

    /**
     * The object when it has been created already, else null; never creates it.
     */
    public T getNoCreate() {
        return mValue;
    }

    public interface ObjectProvider<T> {
        T get(Context context);
    }
}
