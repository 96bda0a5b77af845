/*
 * Result codes for APK deletion: OK 0, FAIL 1, OVER_MAX 2.
 */
package com.vivo.upgrade.library.code;

public final class DeleteApkState {
    public static final int OK = 0;

    public static final int FAIL = OK + 1;

    public static final int OVER_MAX = FAIL + 1;
}
