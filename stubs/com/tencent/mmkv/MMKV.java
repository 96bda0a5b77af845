/*
 * Stand-in for com.tencent.mmkv.MMKV, Tencent's memory-mapped key-value store, a native library
 * that cannot load on the JVM and that no registry here serves. Only the two static queries the
 * project makes are here. As in MMKV, the root folder is unknown (null) until the store has been
 * initialised, and nothing in this program initialises it; a store file is valid when it and its
 * ".crc" companion file exist and are not empty.
 */
package com.tencent.mmkv;

import java.io.File;

public class MMKV {

    private static volatile String rootDir = null;

    public static String getRootDir() {
        return rootDir;
    }

    /**
     * mmapID is the name of a store in the root folder, or an absolute path.
     */
    public static boolean isFileValid(String mmapID) {
        if (mmapID == null || mmapID.isEmpty()) {
            return false;
        }
        File file = mmapID.startsWith(File.separator) || rootDir == null ? new File(mmapID) : new File(rootDir, mmapID);
        File crc = new File(file.getPath() + ".crc");
        return file.isFile() && file.length() > 0 && crc.isFile() && crc.length() > 0;
    }
}
