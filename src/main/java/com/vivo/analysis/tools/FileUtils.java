package com.vivo.analysis.tools;

import java.io.File;
import java.lang.reflect.Method;

import vivo.util.VLog;

/**
 * FileUtils functions for set file permission.
 */
public class FileUtils {

    private static final String TAG = "LGS_FileUtils";
    /**
     * Cached on first successful lookup so later calls skip reflection; it stays null while lookup
     * keeps failing, so each call retries it.
     */
    private static Method setPermissions;

    /**
     * Set the permission of a file, and return 0 if success.
     *
     * @param file The target file.
     * @param mode The file permission.
     * @param uid  The file uid.
     * @param gid  The file gid.
     * @return 0 while success or -1 while error.
     */
    public static int setPermissions(File file, int mode, int uid, int gid) {
        return setPermissions(file.getAbsolutePath(), mode, uid, gid);
    }

    /**
     * Set the permission of a file, and return 0 if success.
     *
     * @param file The absolute path of the file.
     * @param mode The file permission.
     * @param uid  The file uid.
     * @param gid  The file gid.
     * @return 0 while success or -1 while error.
     */
    public static int setPermissions(String file, int mode, int uid, int gid) {
        try {
            // Unsynchronized lazy init: two threads may both resolve the method, which is harmless
            // because they store the same result.
            if (setPermissions == null) {
                Class<?> clazz = Class.forName("android.os.FileUtils");
                setPermissions = clazz.getMethod("setPermissions", String.class,
                        int.class, int.class, int.class);
            }
            // Static method, so the receiver is null; the cast assumes the reflected method
            // returns an int that is boxed to Integer.
            return (Integer) setPermissions.invoke(null, file, mode, uid, gid);
        } catch (Exception e) {
            // Any failure (class or method missing, access denied, exception inside the call) is
            // logged and reported as -1 instead of thrown.
            VLog.e(TAG, e.toString());
        }
        return -1;
    }
}
