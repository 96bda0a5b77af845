package com.vivo.aisdk.awareness.utils;

import java.util.concurrent.atomic.AtomicInteger;

/** Ids for awareness requests: unique within the process, positive. */
public class CommonUtils {
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    /**
     * The CAS loop wraps from Integer.MAX_VALUE back to 1. Ids are therefore never 0 or negative,
     * but they repeat after 2^31-1 calls.
     */
    public static int generateId() {
        int id;
        int next;
        do {
            id = sNextId.get();
            next = id == Integer.MAX_VALUE ? 1 : id + 1;
        } while (!sNextId.compareAndSet(id, next));
        return id;
    }
}
