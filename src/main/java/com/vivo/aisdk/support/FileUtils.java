package com.vivo.aisdk.support;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * File and image helpers of the AI SDK for scoped storage: which paths must go through MediaStore,
 * the content URI of an image path, and decoding a bitmap from a path, a content URI or a URL.
 */
public final class FileUtils {

    private static final String TAG = "FileUtils";
    /**
     * Connect and read timeouts of a download, 10 seconds each, so a slow host fails instead of
     * blocking the caller.
     */
    private static final int TIMEOUT_MS = 10000;

    private FileUtils() {
    }

    /**
     * True when the path lies in shared external storage outside this app's own directories and
     * the app runs under scoped storage (Android 10 and later without legacy storage), so it can
     * only be read and written through MediaStore.
     */
    public static boolean isNeedMediaStore(Context context, String path) {
        // Below Android 10 there is no scoped storage, so any path can be used directly.
        if (context == null || TextUtils.isEmpty(path) || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        // An app still running with legacy storage keeps direct file access to shared storage.
        if (Environment.isExternalStorageLegacy()) {
            return false;
        }
        String external = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Paths outside shared external storage, such as internal app files, never need
        // MediaStore.
        if (!path.startsWith(external)) {
            return false;
        }
        // getExternalFilesDir can be null when external storage is unavailable. Then only the
        // shared-storage test decides.
        File appDir = context.getExternalFilesDir(null);
        // The app's own external directory, Android/data/<package>, stays directly accessible.
        if (appDir != null && appDir.getParentFile() != null
                && path.startsWith(appDir.getParentFile().getAbsolutePath())) {
            return false;
        }
        return true;
    }

    /**
     * The MediaStore content URI of the image stored at the path, or null when MediaStore has no
     * such image.
     */
    public static String getImageContentUri(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            // Looks the image up by its file path in the DATA column. When several rows match, the
            // first row's id is used.
            cursor = context.getContentResolver().query(external,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                return ContentUris.withAppendedId(external, id).toString();
            }
        } catch (Exception e) {
            // Query failures, such as a SecurityException, are logged and give null, the same as a
            // missing image.
            LogUtils.e(TAG, "getImageContentUri error " + e);
        } finally {
            // The cursor is closed on every path, including the early return with a found id.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Decodes a bitmap from a local path, or from a content, file or http(s) URI given as text.
     * With options.inJustDecodeBounds only the bounds are filled in and null is returned.
     */
    public static Bitmap getBitmapFromPathOrUrl(Context context, String pathOrUrl, BitmapFactory.Options options) {
        if (TextUtils.isEmpty(pathOrUrl)) {
            return null;
        }
        Uri uri = Uri.parse(pathOrUrl);
        // Text with any scheme but file, such as content or http, is read as a stream.
        if (uri.getScheme() != null && !"file".equals(uri.getScheme())) {
            return getBitmapFromUrl(context, uri, options);
        }
        String path = uri.getScheme() != null ? uri.getPath() : pathOrUrl;
        try {
            // decodeFile gives null for a missing or undecodable file. Only running out of memory
            // needs catching here.
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            LogUtils.e(TAG, "decode " + path + " out of memory");
            return null;
        }
    }

    /**
     * Decodes a bitmap from a content or file URI through the content resolver, or downloads it
     * from an http(s) URL.
     */
    public static Bitmap getBitmapFromUrl(Context context, Uri uri, BitmapFactory.Options options) {
        if (uri == null) {
            return null;
        }
        // A null scheme matches neither http test, so it falls to the content resolver.
        String scheme = uri.getScheme();
        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                in = connection.getInputStream();
            } else if (context != null) {
                in = context.getContentResolver().openInputStream(uri);
            }
            // Without a context a content or file URI cannot be opened, and the result is null.
            // The options pass through, so a bounds-only decode works on streams as well.
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (Exception | OutOfMemoryError e) {
            // OutOfMemoryError is caught along with I/O failures, so a huge image yields null
            // instead of crashing the caller.
            LogUtils.e(TAG, "getBitmapFromUrl " + uri + " error " + e);
            return null;
        } finally {
            // The stream is closed before the connection is dropped. Both steps run on every path,
            // even when no stream was opened.
            IOUtils.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The file's extension with its dot, such as ".jpg"; empty when the name has none.
     */
    public static String getFileSuffix(File file) {
        if (file == null) {
            return "";
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 skips a leading dot, so ".nomedia" has no suffix. "a.tar.gz" gives ".gz", and a
        // trailing dot gives ".".
        return dot > 0 ? name.substring(dot) : "";
    }
}
