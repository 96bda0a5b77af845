package com.evmerel.launcher2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

import app.util3.LauncherUtilities;
import icon.IconUtilities;

/**
 * Helpers the item data and the gesture code share: package data sizes, size conversion, titles,
 * icon bitmaps, number checks and the layout side.
 */
public final class DataSizeUtil {

    private static final String TAG = "DataSizeUtil";

    /** Package name to {code size, data size}; -1 marks a size still to be read. */
    private static final ConcurrentHashMap<String, long[]> sDataSizes = new ConcurrentHashMap<>();

    private DataSizeUtil() {
    }

    /**
     * Records the code and data sizes of a package. With refresh set, an entry already held is
     * replaced, so -1 marks the sizes to be read again.
     */
    public static void updateDataSize(String packageName, long codeSize, long dataSize, boolean refresh) {
        // ConcurrentHashMap rejects null keys, so a null package is dropped here.
        if (packageName == null) {
            return;
        }
        // Without refresh, the first sizes recorded for a package stay.
        if (refresh || !sDataSizes.containsKey(packageName)) {
            sDataSizes.put(packageName, new long[]{codeSize, dataSize});
        }
    }

    /** A byte count in megabytes. */
    public static double convertSize(long size) {
        // Binary megabytes: 1,572,864 bytes gives 1.5.
        return size / 1024.0 / 1024.0;
    }

    /** The title as shown: line breaks folded into spaces and outer blanks removed. */
    public static String formatTitle(String title) {
        if (title == null) {
            // A null title stays null.
            return null;
        }
        // Only outer blanks are trimmed, so "a\r\nb" becomes "a  b" with two spaces.
        return title.replace('\n', ' ').replace('\r', ' ').trim();
    }

    /** The user's own title for an activity, or null when none is set. */
    public static String getThemeTitle(Context context, String className) {
        return LauncherUtilities.getCustomTitle(context, className);
    }

    public static Bitmap createIconBitmap(Context context, Drawable icon) {
        return IconUtilities.createIconBitmap(icon, context);
    }

    /** A system app's icon, drawn at the same size as any other icon. */
    public static Bitmap createSystemIconBitmap(Context context, Drawable icon) {
        return IconUtilities.createIconBitmap(icon, context);
    }

    public static boolean isValidIcon(Bitmap icon) {
        // A recycled bitmap counts as invalid even though it still reports its size.
        return icon != null && !icon.isRecycled() && icon.getWidth() > 0 && icon.getHeight() > 0;
    }

    /** Whether the popup icons are recoloured (SVG colouring needs Android 11). */
    public static boolean isSupported() {
        return LauncherUtilities.FeatureSupport.isSupported();
    }

    public static boolean isScreenshotAnimationSupported() {
        return LauncherUtilities.isSurfaceCaptureSupported();
    }

    /** A number that is neither NaN nor infinite. */
    public static boolean isValidValue(float value) {
        // The same test as Float.isFinite.
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    public static boolean isLayoutRtl() {
        return LauncherUtilities.isLayoutRtl();
    }

    /** Left-to-right layouts anchor on the left side. */
    public static boolean isLeftLayout() {
        return !LauncherUtilities.isLayoutRtl();
    }

    /** Logs the process and the call stack that led here. */
    public static void logCaller(int pid, String tag) {
        // The Throwable only carries the call stack into the log; nothing is thrown.
        Log.w(TAG, tag + " called in pid " + pid, new Throwable());
    }
}
