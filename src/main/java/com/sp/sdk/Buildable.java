package com.sp.sdk;

import android.app.Application;

/**
 * One part of SuperSdk's initialisation: it runs once (isInited), synchronously unless it asks for
 * asynchronous init, and returns 0 on success or an error code.
 */
public abstract class Buildable {
    /**
     * Set by a subclass's doInit; nothing here resets it.
     */
    protected boolean isInited = false;

    public boolean isInited() {
        return isInited;
    }

    public abstract boolean needInitAsync();

    public abstract int doInit(boolean isSuperProcess, Application application) throws IllegalArgumentException;
}
