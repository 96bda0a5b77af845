package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the MIIT MSA identifier SDK's native loader (older SDK generation). The real
 * class loads the SDK's native library; that library is not available here, so there is nothing
 * to load and the call only checks its argument.
 */
public final class JLibrary {

    private JLibrary() {
    }

    public static void InitEntry(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
    }
}
