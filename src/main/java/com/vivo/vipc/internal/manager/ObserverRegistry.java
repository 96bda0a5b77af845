/*
 * Keeps a lock-guarded list of observers of type T. Register, unregister and clear all synchronize
 * on that list and return this cast to O, so a subclass that declares itself as O can chain calls.
 * A null observer passed to register or unregister is rejected with IllegalArgumentException.
 */
package com.vivo.vipc.internal.manager;

import java.util.ArrayList;

/**
 * 事件观察者的订阅，取消订阅的抽象逻辑
 */
public abstract class ObserverRegistry<O extends ObserverRegistry, T> {

    protected final ArrayList<T> mObservers = new ArrayList<T>();

    public O registerObserver(T observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        synchronized(mObservers) {
            // contains uses equals, so an observer equal to one already held is not added twice,
            // and a single unregister then removes it completely.
            if (mObservers.contains(observer)) {
                return (O) this;
            }
            mObservers.add(observer);
        }
        return (O) this;
    }

    public O unregisterAllObservers() {
        synchronized(mObservers) {
            mObservers.clear();
        }
        return (O) this;
    }

    public O unregisterObserver(T observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        synchronized(mObservers) {
            int index = mObservers.indexOf(observer);
            if (index == -1) {
                // Observer wasn't registered.
                return (O) this;
            }
            mObservers.remove(index);
        }
        return (O) this;
    }
}
