package com.vivo.analytics.core;

/**
 * Process-wide switches of the analytics SDK.
 */
public final class SdkConfig {
    /**
     * The app declared itself an overseas app (Config.setAppOverseas), so overseas identifiers
     * and servers are used whatever the device region.
     */
    public static volatile boolean overseasMode = false;

    /**
     * Holds only static switches, so it is never instantiated.
     */
    private SdkConfig() {
    }
}
