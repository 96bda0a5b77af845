package app.util2;

import android.content.ContentResolver;
import android.net.Uri;

import com.evmerel.cloud.backupsdk.utils.Md5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import log2.Logger;

/**
 * File helpers of the icon and widget downloads: permissions that let the other system apps
 * read the downloaded files, directories, unzip, copy from a content uri and the MD5 of a file.
 */
public final class FileUtil2 {
    private static final String TAG = "Launcher.FileUtil2";

    private FileUtil2() {
    }

    /** Readable and executable for everyone, so the theme and widget hosts can read it; writable by its owner only. */
    public static boolean grantFullAccess(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        boolean ok = file.setReadable(true, false);
        ok &= file.setWritable(true, true);
        ok &= file.setExecutable(true, false);
        return ok;
    }

    public static boolean grantReadExecute(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        return file.setReadable(true, false) & file.setExecutable(true, false);
    }

    /** Makes the directory (and its parents) and returns its path. */
    public static String ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.error(TAG, "ensureDirectory failed: " + path);
        }
        return path;
    }

    /** Makes the directory and, when asked, opens every level of it to the other apps. */
    public static String ensureDirectoryWithAccess(String path, boolean grantAccess) {
        ensureDirectory(path);
        if (grantAccess) {
            File dir = new File(path);
            while (dir != null && dir.exists() && !"/".equals(dir.getPath())) {
                grantReadExecute(dir);
                dir = dir.getParentFile();
            }
        }
        return path;
    }

    /** Unpacks the zip into the directory; entries leaving the directory are refused. */
    public static boolean unzipFile(String zipPath, String targetDir) {
        File target = new File(ensureDirectory(targetDir));
        ZipInputStream zip = null;
        try {
            String canonicalTarget = target.getCanonicalPath() + File.separator;
            zip = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                if (!out.getCanonicalPath().startsWith(canonicalTarget)) {
                    Logger.error(TAG, "unzipFile skips entry outside target: " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int read;
                    while ((read = zip.read(buffer)) > 0) {
                        os.write(buffer, 0, read);
                    }
                } finally {
                    os.close();
                }
                grantFullAccess(out);
            }
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "unzipFile " + zipPath + " failed: " + e);
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                    Logger.debug(TAG, "unzipFile close: " + ignored);
                }
            }
        }
    }

    /** Copies what the uri points at into the file path. */
    public static boolean copyFromUri(ContentResolver resolver, String destPath, Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) {
                return false;
            }
            File dest = new File(destPath);
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            grantFullAccess(dest);
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "copyFromUri " + uri + " failed: " + e);
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
                Logger.debug(TAG, "copyFromUri close: " + ignored);
            }
        }
    }

    /** Lower-case hex MD5 of the file, or null when it cannot be read. */
    public static String getFileMd5(File file) {
        return Md5Utils.getFileMd5(file);
    }
}
