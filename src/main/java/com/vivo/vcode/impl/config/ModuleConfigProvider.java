package com.vivo.vcode.impl.config;

import com.vivo.vcode.interf.config.IModuleConfig;

import tracker.TrackerServices;

/**
 * Hands ModuleConfigUtil the module config service that TrackerServices.init created; null
 * until init has run.
 */
public final class ModuleConfigProvider {

    private ModuleConfigProvider() {
    }

    public static IModuleConfig getModuleConfig() {
        // The field is read on every call, so the service is seen as soon as init has run.
        return TrackerServices.moduleConfig;
    }
}
