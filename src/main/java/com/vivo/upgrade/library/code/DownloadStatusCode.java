/*
 * Integer result codes for download outcomes, from 0 for success through 11 for a patch error,
 * with 10 for unknown failures. They are plain int constants, so any int can reach a listener.
 */
package com.vivo.upgrade.library.code;

public final class DownloadStatusCode {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_PARAM_ERROR = 1;
    public static final int CODE_NETWORK_FAILED = 2;
    public static final int CODE_NO_PERMISSION = 3;
    public static final int CODE_UPGRADE_INFO_EMPTY = 4;
    public static final int CODE_CHECK_UPGRADING = 5;
    public static final int CODE_DOWNLOADING = 6;
    public static final int CODE_DISK_NOT_ENOUGH = 7;
    public static final int CODE_IO_EXCEPTION = 8;
    public static final int CODE_CANCELED = 9;
    public static final int CODE_UNKNOWN = 10;
    public static final int CODE_PATCH_ERROR = 11;
}
