/*
 * Compile-time constants describing this library's build: build type, debug flag, flavor, package
 * name, and version code and name.
 */
package com.vivo.aiarch.easyipc;

public final class BuildInfo {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "";
    public static final String LIBRARY_PACKAGE_NAME = "com.vivo.aiarch.easyipc";
    public static final int VERSION_CODE = 1026;
    public static final String VERSION_NAME = "1.0.2.6";

}
