package com.sp.sdk;

import android.app.Application;

/**
 * The builder of an optional module (AMS, PMS, RMS): it needs nothing beyond the common builder's
 * set-up, so it initialises synchronously and at once.
 */
public class DefaultBuilder extends Buildable {

    @Override
    public boolean needInitAsync() {
        return false;
    }

    @Override
    public int doInit(boolean isSuperProcess, Application application) throws IllegalArgumentException {
        // Marked initialised before reporting 0. Calling doInit again does no harm.
        isInited = true;
        return 0;
    }
}
