package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the MIIT mobile-security-alliance (MSA) identifier SDK's entry point. The real
 * SDK is a native AAR that asks the phone maker's identifier service for the OAID/VAID/AAID and
 * reports them through the listener. No registry serves it and the service is part of the maker's
 * system image, so this stand-in answers as the SDK does on a device it does not support: the
 * code INIT_ERROR_DEVICE_NOSUPPORT, and no callback. The callers treat that code as "no MSA
 * identifiers".
 */
public final class MdidSdkHelper {
    /** 不支持的设备厂商 */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
