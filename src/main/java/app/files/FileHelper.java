/*
 * Wraps File construction, existence checks and length reads in instance methods on a plain
 * object.
 */
package app.files;

import java.io.File;

public class FileHelper {

    public boolean fileExists(File f) {
        return f.exists();
    }

    public File toFile(String path) {
        return new File(path);
    }

    public long fileLength(File f) {
        return f.length();
    }
}
