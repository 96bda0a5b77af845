package com.vivo.aisdk.service;

/**
 * An operation on a request that waits in PendingList until the service connects: its kind
 * (two commands of one kind on equal requests are the same), its request, and invoke to run it.
 */
public abstract class BaseCommand<T> {
    /**
     * Any object can serve as the kind. Only equality of kinds and requests tells two queued
     * commands apart.
     */
    private final Object mOptType;
    private final T mRequest;

    public BaseCommand(Object optType, T request) {
        this.mOptType = optType;
        this.mRequest = request;
    }

    public Object getOptType() {
        return mOptType;
    }

    public T getRequest() {
        return mRequest;
    }

    /**
     * Does the real work on getRequest() once the command leaves the queue of pending operations.
     */
    public abstract void invoke();
}
