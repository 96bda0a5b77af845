package com.vivo.patcher.v2;

import com.vivo.ic.channelunit.item.ChannalInfo;

import java.io.File;

/**
 * Stand-in for the device maker's native APK patcher (com.vivo.patcher.v2), which merges an
 * incremental patch into the installed APK to build the new one. The patcher is a native library
 * that no registry serves and its patch format is its own, so no patch can be applied here: each
 * call checks its files and returns a failure code, and the upgrade SDK falls back to the full
 * download as it does when a patch fails. 0 would mean success.
 */
public final class PatcherV2 {
    /** One of the paths is missing or unreadable. */
    public static final int RESULT_FILE_ERROR = -1;
    /** The native patch engine is not present. */
    public static final int RESULT_ENGINE_MISSING = -3;

    private PatcherV2() {
    }

    public static int patch(String oldPath, String patchPath, String newPath) {
        if (!readable(oldPath) || !readable(patchPath) || newPath == null) {
            return RESULT_FILE_ERROR;
        }
        return RESULT_ENGINE_MISSING;
    }

    public static int patch(String oldPath, String patchPath, String newPath,
            ChannalInfo channalInfo) throws UnsupportedChannelException {
        if (channalInfo == null || !channalInfo.isRight()) {
            throw new UnsupportedChannelException("channel info of " + oldPath + " not usable");
        }
        return patch(oldPath, patchPath, newPath);
    }

    private static boolean readable(String path) {
        return path != null && new File(path).canRead();
    }
}
