package com.evmerel.launcher2.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.util3.BitmapUtils;

/**
 * Icons and widget previews as they are stored in the favourites database: encoded to bytes,
 * decoded back, and scaled down first when a bitmap is too large for one database row.
 */
public final class BitmapBytesUtils {

    /**
     * The largest bitmap (in ARGB bytes) stored as it is. A database row is read through a 2 MB
     * cursor window, so larger previews are scaled down before they are encoded.
     */
    public static final int MAX_BITMAP_BYTES = 1024 * 1024;

    private BitmapBytesUtils() {
    }

    /** PNG bytes of the bitmap, or null for a missing or recycled bitmap. */
    public static byte[] toBytes(Bitmap bitmap) {
        return BitmapUtils.flattenBitmap(bitmap);
    }

    /** The stored bytes as a bitmap; null for missing or undecodable data. */
    public static Bitmap decodeBitmap(byte[] data, String caller) {
        return BitmapUtils.bytesToBitmap(data, caller);
    }

    /** Part of a byte array as a bitmap; null for missing or undecodable data. */
    public static Bitmap decodeBitmap(byte[] data, int offset, int length, String caller) {
        // Empty or out-of-range slices give null instead of making arraycopy throw.
        if (data == null || length <= 0 || offset < 0 || offset + length > data.length) {
            return null;
        }
        // The whole array is decoded as it is, with no copy.
        if (offset == 0 && length == data.length) {
            return BitmapUtils.bytesToBitmap(data, caller);
        }
        byte[] part = new byte[length];
        System.arraycopy(data, offset, part, 0, length);
        return BitmapUtils.bytesToBitmap(part, caller);
    }

    /** Whether the bitmap has a size and fits one database row as it is. */
    public static boolean isSizeValid(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return false;
        }
        // Counts 4 bytes per pixel, and the product is done in long so large sides cannot overflow
        // int. For example, 512x512x4 = 1,048,576, which is exactly the limit and still valid;
        // 513x512 is not.
        return (long) bitmap.getWidth() * bitmap.getHeight() * 4 <= MAX_BITMAP_BYTES;
    }

    /** The factor that brings the bitmap down to MAX_BITMAP_BYTES, at most 1. */
    public static float getScaleSize(Bitmap bitmap) {
        // The bitmap must not be null; there is no check here.
        long bytes = (long) bitmap.getWidth() * bitmap.getHeight() * 4;
        if (bytes <= MAX_BITMAP_BYTES) {
            return 1f;
        }
        // The factor is applied to both sides, so the byte count shrinks by its square. For
        // example, 1024x1024 is 4 MB; sqrt(1/4) = 0.5 gives 512x512, which is 1 MB.
        return (float) Math.sqrt((double) MAX_BITMAP_BYTES / bytes);
    }

    /** A scaled copy of the bitmap; null for a missing bitmap or a size that rounds to 0. */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        // A very small scale can round a side down to 0, and createScaledBitmap rejects that size.
        if (width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The drawable drawn into a bitmap of its intrinsic size (1x1 when it has none). */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        return com.evmerel.launcher2.util.graphics.BitmapUtils.toBitmap(drawable);
    }
}
