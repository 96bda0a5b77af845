package util;

import android.os.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * File helpers for the vipc database files.
 */
public class FileUtil {

    /**
     * Sets the file's mode bits (for example 0666) and keeps its owner; false when the file is
     * missing or the mode could not be set.
     */
    public static boolean setFilePermission(String path, int mode) {
        if (path == null || !new File(path).exists()) {
            return false;
        }
        return FileUtils.setPermissions(path, mode, -1, -1) == 0;
    }

    /**
     * Creates the file in its folder, which must exist already (the vipc database folder is one
     * the system makes); true when the file exists afterwards.
     */
    public static boolean createFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        try {
            return file.createNewFile() || file.exists();
        } catch (IOException e) {
            return false;
        }
    }
}
