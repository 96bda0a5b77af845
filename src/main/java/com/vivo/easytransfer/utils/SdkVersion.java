/*
 * Holds the SDK version as a single compile-time string constant.
 */
package com.vivo.easytransfer.utils;

public final class SdkVersion {

    public static final String sdkVersion = "1.2.1.0";
}
