package com.github.sisong;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for sfpatcher (com.github.sisong), a native library that applies sfpatcher diffs to
 * an APK. Its JNI library is not served by any registry, so initLib finds no engine and
 * isSupportPatch stays false; the upgrade SDK then does not patch and downloads the full APK.
 * patch checks its files and returns a failure code (0 would mean success).
 */
public final class sfpatcher {
    /** One of the paths is missing or unreadable. */
    public static final int RESULT_FILE_ERROR = -1;
    /** The native engine is not loaded. */
    public static final int RESULT_ENGINE_MISSING = -3;

    private static volatile boolean sSupportPatch = false;

    private sfpatcher() {
    }

    /** Whether the native engine is loaded. */
    public static boolean isSupportPatch() {
        return sSupportPatch;
    }

    /** Loads the native engine; it is not present here, so support stays off. */
    public static void initLib(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        sSupportPatch = false;
    }

    public static int patch(String oldPath, String patchPath, String newPath, String tempDir,
            String outputDir, TDiffInfo diffInfo) {
        if (oldPath == null || !new File(oldPath).canRead()
                || patchPath == null || !new File(patchPath).canRead() || newPath == null) {
            return RESULT_FILE_ERROR;
        }
        return RESULT_ENGINE_MISSING;
    }

    /** What the engine reports about a diff: its sizes. */
    public static class TDiffInfo {
        public long oldDataSize;
        public long newDataSize;
        public long diffDataSize;
    }
}
