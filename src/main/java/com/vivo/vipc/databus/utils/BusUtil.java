package com.vivo.vipc.databus.utils;

import android.content.ContentProvider;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.UserHandle;
import android.text.TextUtils;

import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.databus.BusConfig;

import java.io.File;

import java.util.UUID;

import util2.VipcLog;

/** Small helpers of the data bus: argument checks, URIs, keys and the own package name. */
public class BusUtil {

    /**
     * Returns the value so the check can sit inline in an assignment or an argument.
     */
    public static <T> T checkNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    /**
     * Null and empty both throw IllegalArgumentException, not NullPointerException.
     */
    public static String checkString(String value, String message) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    /** Blocking calls must not run on the main thread. */
    public static void checkThread(String message) {
        // Compares loopers. A background thread without a looper has a null myLooper and passes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
    }

    /** A fresh key for one piece of data of a schema. */
    public static String getRandomStr(String schema) {
        // For schema "img" this gives "img_" followed by the 32 hex digits of a UUID with its
        // dashes removed.
        return schema + "_" + UUID.randomUUID().toString().replace("-", "");
    }

    /** content://authority/schema/path, ready for query parameters. */
    public static Uri.Builder build(String authority, String schema, String path) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(schema).appendPath(path);
    }

    /** content://authority/path addressed to the current user's provider. */
    public static Uri getUriWithUserID(String authority, String path) {
        Uri uri = new Uri.Builder().scheme("content").authority(authority).appendPath(path).build();
        // Puts the current user id into the authority, so the resolver reaches this user's
        // provider.
        return ContentProvider.maybeAddUserId(uri, UserHandle.myUserId());
    }

    /** This app's package name; null before BusConfig.init. */
    public static String pkgName() {
        return BusConfig.getApplicationContext() != null ? BusConfig.getApplicationContext().getPackageName() : null;
    }

    /**
     * Checks that the system's folder of the bus database exists and can be written before the
     * database is opened; a missing or read-only folder is logged as an io error (the database
     * then stays in the app's own folder).
     */
    public static void checkIoError(Context context) {
        // getParentFile is null for a bare file name, and then nothing is checked.
        File dir = new File(VipcDbConstants.getDatabasePath(context)).getParentFile();
        if (dir == null) {
            return;
        }
        // Only logs. It never throws and never creates the folder.
        if (!dir.exists()) {
            VipcLog.error("BusUtil", "checkIoError: missing " + dir);
        } else if (!dir.canWrite()) {
            VipcLog.error("BusUtil", "checkIoError: can not write " + dir);
        }
    }
}
