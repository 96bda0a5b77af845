/*
 * Shrinks, rotates and re-encodes images for the SDK, taking either an in-memory Bitmap or a path
 * or URL and producing either a written output (file path or content URI string) or a re-decoded
 * Bitmap. The map-driven entry points compressImage and compressBitmap read size, quality,
 * rotation and format keys, then call compress or compress2. Those decode with a sample size,
 * scale through resizeBitmap or resizeAndRotateBitmap, and encode through one of the
 * qualityCompress2File overloads. The writing overload goes through MediaStore or a plain
 * FileOutputStream depending on FileUtils.isNeedMediaStore, and checkMultiCompress can shrink the
 * encoded bytes further. Several helpers recycle the bitmap they are given, so callers pass copies
 * when they still need the original.
 */
package com.vivo.aisdk.support;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.vivo.aisdk.AISdkConstant;
import com.vivo.aisdk.fbe.FbeCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class ImageUtils {

    /**
     * Absolute directory under the external storage root (Pictures/aisdk/.cv/ with a trailing
     * separator), built once when the class loads; the default output directory used below is the
     * app's external files dir instead.
     */
    public static final String PUBLIC_PATH =
            Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "aisdk"
            + File.separator + ".cv" + File.separator;

    /**
     * Size threshold in bytes, 61,440 (60 KB): plain local files at or below it are returned by
     * compress without being decoded or rewritten.
     */
    private static final int MIN_SIZE = 60 * 1024;

    /**
     * Decodes a URL, a MediaStore-backed path or a plain local path with subsampling, scales it
     * and writes it through qualityCompress2File. Returns the output path, the unchanged input
     * path for small plain files, "INVALID_PARAMS" on bad input, or "" when writing fails.
     */
    public static String compress(String filePath, int maxWidth, int maxHeight, int compressQuality,
            boolean isIgnoreScale, String path, String format, int maxPicSize, int maxCount) {
        if (filePath == null) {
            return "INVALID_PARAMS";
        }
        String imageUri = filePath;
        // Valid URLs skip the existence and size checks and go straight to decoding.
        if (!URLUtil.isValidUrl(filePath)) {
            //is local file path, but filepath need uri, try get img uri by filePath
            if (FileUtils.isNeedMediaStore(FbeCompat.getGlobalContext(), filePath)) {
                // Paths that need MediaStore are decoded through their content URI; an empty
                // lookup result is treated as invalid input.
                imageUri = FileUtils.getImageContentUri(FbeCompat.getGlobalContext(), filePath);
                if (TextUtils.isEmpty(imageUri)) {
                    return "INVALID_PARAMS";
                }
            } else {
                File file = new File(filePath);
                if (!file.exists()) {
                    return "INVALID_PARAMS";
                }
                // Only this plain-file branch applies the 60 KB shortcut, so a small file comes
                // back as its own path with no resize or format change.
                if (!checkNeedCompress(filePath)) {
                    return filePath;
                }
            }
        }
        long startTime = System.currentTimeMillis();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, so no pixel memory is allocated yet.
        options.inJustDecodeBounds = true;
        FileUtils.getBitmapFromPathOrUrl(FbeCompat.getGlobalContext(), imageUri, options);
        int bmpWidth = options.outWidth;
        int bmpHeight = options.outHeight;
        LogUtils.d("bmpWidth = " + bmpWidth + ", bmpHeight = " + bmpHeight);
        options.inSampleSize = 1;
        // Finds the first sample size at which either side drops below its limit, then steps back
        // one so both sides still meet the limits and the later resize has enough pixels. Example:
        // 4000x3000 with limits 600x600 breaks at 6 (3000/6 = 500), so inSampleSize becomes 5 and
        // the decode is about 800x600.
        while (true) {
            if (bmpWidth / options.inSampleSize < maxWidth || bmpHeight / options.inSampleSize < maxHeight) {
                break;
            }
            options.inSampleSize++;
        }
        // If the image is already below a limit the loop stops at 1 and this yields 0, which
        // BitmapFactory treats like 1, meaning no subsampling.
        options.inSampleSize -= 1;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = FileUtils.getBitmapFromPathOrUrl(FbeCompat.getGlobalContext(), imageUri, options);
        if (bitmap == null) {
            return "INVALID_PARAMS";
        }
        // resizeBitmap hands back a bitmap separate from the decoded one, which
        // qualityCompress2File recycles, while the decoded one is recycled here. In the 800x600
        // example against 600x600 with isIgnoreScale false, the height already meets its limit, so
        // the image is only copied, not scaled.
        Bitmap destBitmap = resizeBitmap(bitmap, maxWidth, maxHeight, isIgnoreScale);
        // A null source path makes the writer name the output "temp_" plus the current time in
        // milliseconds.
        String exportPath =
                qualityCompress2File(null, destBitmap, compressQuality, path, format, maxPicSize, maxCount);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        LogUtils.d("compress patch = " + exportPath + ", cost = " + (System.currentTimeMillis() - startTime));
        return exportPath;
    }

    /**
     * True only when the file is larger than MIN_SIZE; a missing file reports length 0, which is
     * why the caller checks existence first.
     */
    private static boolean checkNeedCompress(String filePath) {
        File file = new File(filePath);
        long length = file.length();
        boolean isNeedCompress = length > MIN_SIZE;
        LogUtils.d("file size = " + length + ", needCompress " + isNeedCompress);
        return isNeedCompress;
    }

    /**
     * Writes with no byte-size limit, since maxPicSize and maxCount of 0 disable
     * checkMultiCompress, and to the default directory under a temp name.
     */
    public static String compress(Bitmap bitmap, int maxWidth, int maxHeight, int compressQuality, int rotation,
            boolean isIgnoreScale) {
        return compress(bitmap, maxWidth, maxHeight, compressQuality, rotation, isIgnoreScale,
                null, null, 0, 0);
    }

    /**
     * Does not recycle the caller's bitmap: resizeAndRotateBitmap returns a copy or a new scaled
     * bitmap, and that is the one qualityCompress2File recycles.
     */
    public static String compress(Bitmap bitmap, int maxWidth, int maxHeight, int compressQuality, int rotation,
            boolean isIgnoreScale, String path, String format,
            int maxPicSize, int maxCount) {
        long startTime = System.currentTimeMillis();
        if (bitmap == null || bitmap.isRecycled()) {
            return "INVALID_PARAMS";
        }
        // The requested rotation is turned into its counter-rotation before scaling and rotating
        // in one pass.
        int orientation = getRotateOrientation(rotation);
        String exportPath = qualityCompress2File(null,
                resizeAndRotateBitmap(bitmap, maxWidth, maxHeight, isIgnoreScale, orientation),
                compressQuality, path, format, maxPicSize, maxCount);
        LogUtils.d("compress patch = " + exportPath + ", cost = " + (System.currentTimeMillis() - startTime));
        return exportPath;
    }

    /**
     * Returns a new bitmap that has been resized, rotated, encoded in the given format and decoded
     * again, so it carries the lossy encoding; null when the source is missing or recycled. The
     * source itself is left alone because only the intermediate resized bitmap is recycled.
     */
    public static Bitmap compress2(Bitmap src, int maxWidth, int maxHeight, int compressQuality, int rotation,
            boolean isIgnoreScale, String format) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        int mOrientation = getRotateOrientation(rotation);
        Bitmap result =
                qualityCompress2File(resizeAndRotateBitmap(src, maxWidth, maxHeight, isIgnoreScale, mOrientation),
                        compressQuality, format);
        return result;
    }

    /**
     * Reads the EXIF orientation tag and maps 3, 6 and 8 to 180, 90 and 270 degrees; a missing
     * file, a missing tag (default 1), any other value or a read error gives 0.
     */
    public static int getOrientation(String srcPath) {
        int orientation = 0;
        if (!new File(srcPath).exists()) {
            return 0;
        }
        long startTime = System.currentTimeMillis();
        try {
            ExifInterface exifInterface = new ExifInterface(srcPath);
            int orientation2 = exifInterface.getAttributeInt("Orientation", 1);
            if (orientation2 == 3) {
                orientation = 180;
            } else if (orientation2 == 6) {
                orientation = 90;
            } else if (orientation2 == 8) {
                orientation = 270;
            }
        } catch (IOException e) {
            LogUtils.e("get Orientation error: " + e);
        } finally {
            long cost = System.currentTimeMillis() - startTime;
            LogUtils.d("getOrientation cost = " + cost + " orientation = " + orientation);
        }
        return orientation;
    }

    /**
     * Defaults to fit-inside mode; see the four-argument overload.
     */
    public static Bitmap resizeBitmap(Bitmap source, int newWidth, int newHeight) {
        return resizeBitmap(source, newWidth, newHeight, true);
    }

    /**
     * Scales by one uniform factor and never enlarges. With isIgnoreScale true it takes the
     * smaller ratio so the result fits inside the box: 1200x800 into 600x600 uses 0.5, giving
     * 600x400. With false it takes the larger ratio so the box is covered: the same input uses
     * 0.75, giving 900x600. The result is a bitmap distinct from the source, so each can be
     * recycled independently.
     */
    public static Bitmap resizeBitmap(Bitmap source, int newWidth, int newHeight, boolean isIgnoreScale) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        LogUtils.d("srcBitmap width = " + srcWidth + ", height = " + srcHeight);
        if (isIgnoreScale) {
            // Unscaled cases still return a mutable copy, so the result is never the source
            // object.
            if (srcWidth <= newWidth && srcHeight <= newHeight) {
                return source.copy(source.getConfig(), true);
            }
        } else if (srcWidth <= newWidth || srcHeight <= newHeight) {
            return source.copy(source.getConfig(), true);
        }
        long startTime = System.currentTimeMillis();
        float scaleW = (1.0f * newWidth) / srcWidth;
        float scaleH = (1.0f * newHeight) / srcHeight;
        // Overwrites scaleW with scaleH to pick the minimum ratio in fit mode and the maximum
        // ratio in cover mode.
        if (isIgnoreScale ? scaleW > scaleH : scaleW <= scaleH) {
            scaleW = scaleH;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleW);
        Bitmap resizeBmp = Bitmap.createBitmap(source, 0, 0, srcWidth, srcHeight, matrix, true);
        // createBitmap can return the source itself; copying then keeps the result separate from
        // it.
        if (resizeBmp == source) {
            return resizeBmp.copy(resizeBmp.getConfig(), true);
        }
        LogUtils.d("resize bitmap cost = " + (System.currentTimeMillis() - startTime));
        return resizeBmp;
    }

    /**
     * Converts a rotation into the angle that undoes it: 90 becomes 270, 270 becomes 90, and 0
     * stays 0 rather than 360.
     */
    private static int getRotateOrientation(int rotation) {
        return rotation == 0 ? 0 : 360 - rotation;
    }

    /**
     * Rotates about the centre, and createBitmap sizes the output to the rotated bounds, so 90 or
     * 270 swap width and height. The input is recycled when a new bitmap is produced, so it is
     * consumed. With rotate 0 or a null or recycled input, the input is returned as is.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        if (rotate != 0 && bitmap != null && !bitmap.isRecycled()) {
            long startTime = System.currentTimeMillis();
            Matrix matrix = new Matrix();
            matrix.setRotate(rotate, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
            Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (bitmap2 != bitmap) {
                bitmap.recycle();
            }
            LogUtils.d("rotateBitmap cost = " + (System.currentTimeMillis() - startTime));
            return bitmap2;
        }
        return bitmap;
    }

    /**
     * Uses cover mode (isIgnoreScale false) and the counter-rotation of the given angle; returns
     * null for a missing or recycled source and leaves the source unrecycled.
     */
    public static Bitmap resizeAndRotate(Bitmap bitmap, int newWidth, int newHeight, int rotation) {
        long startTime = System.currentTimeMillis();
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int orientation = getRotateOrientation(rotation);
        Bitmap scaleBmp = resizeAndRotateBitmap(bitmap, newWidth, newHeight, false, orientation);
        LogUtils.d("resizeAndRotate cost = " + (System.currentTimeMillis() - startTime));
        return scaleBmp;
    }

    /**
     * Same scaling rules as resizeBitmap, but also rotates by the given angle, which callers pass
     * already converted by getRotateOrientation. Every branch returns a bitmap separate from the
     * source, leaving the source for the caller to manage.
     */
    public static Bitmap resizeAndRotateBitmap(Bitmap source, int newWidth, int newHeight, boolean isIgnoreScale,
            int rotation) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        LogUtils.d("srcBitmap width = " + srcWidth + ", height = " + srcHeight);
        // With isIgnoreScale, only an image already inside the box is left unscaled. Without it, an
        // image is left unscaled as soon as either side is within its limit, so it is never enlarged.
        if (isIgnoreScale) {
            if (srcWidth <= newWidth && srcHeight <= newHeight) {
                // The copy, not the source, is passed on because rotateBitmap recycles its input.
                return rotateBitmap(source.copy(source.getConfig(), true), rotation);
            }
        } else if (srcWidth <= newWidth || srcHeight <= newHeight) {
            return rotateBitmap(source.copy(source.getConfig(), true), rotation);
        }
        long startTime = System.currentTimeMillis();
        float scaleW = (1.0f * newWidth) / srcWidth;
        float scaleH = (1.0f * newHeight) / srcHeight;
        if (isIgnoreScale ? scaleW > scaleH : scaleW <= scaleH) {
            scaleW = scaleH;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleW);
        // postRotate after postScale rotates the scaled image, and createBitmap builds the output
        // from the transformed bounds in a single allocation.
        matrix.postRotate(rotation);
        Bitmap resizeBmp = Bitmap.createBitmap(source, 0, 0, srcWidth, srcHeight, matrix, true);
        if (resizeBmp == source) {
            return resizeBmp.copy(resizeBmp.getConfig(), true);
        }
        LogUtils.d("resizeAndRotate bitmap cost = " + (System.currentTimeMillis() - startTime));
        return resizeBmp;
    }

    /**
     * Encodes the bitmap to memory and decodes it back, returning a fresh bitmap that shows the
     * chosen format's quality loss, or null on failure. The input is recycled in the finally
     * block, so callers must hand in a bitmap they no longer need.
     */
    public static Bitmap qualityCompress2File(Bitmap bitmap, int compressQuality, String format) {
        ByteArrayOutputStream byteArrayOs = null;
        try {
            byteArrayOs = new ByteArrayOutputStream();
            bitmap.compress(getCompressFormat(format), compressQuality, byteArrayOs);
            ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(byteArrayOs.toByteArray());
            return BitmapFactory.decodeStream(arrayInputStream, null, null);
        } catch (Exception e) {
            LogUtils.e("compress bitmap fail " + e);
            return null;
        } finally {
            if (byteArrayOs != null) {
                try {
                    byteArrayOs.close();
                } catch (IOException ignored) {
                }
            }
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Same round trip as the three-argument qualityCompress2File, but the input is not recycled
     * and is returned unchanged if encoding or decoding throws, so the caller may get back either
     * the original or a new bitmap.
     */
    public static Bitmap qualityCompress2Bmp(Bitmap bitmap, int compressQuality, String format) {
        ByteArrayOutputStream byteArrayOs = null;
        ByteArrayInputStream arrayInputStream = null;
        try {
            byteArrayOs = new ByteArrayOutputStream();
            bitmap.compress(getCompressFormat(format), compressQuality, byteArrayOs);
            arrayInputStream = new ByteArrayInputStream(byteArrayOs.toByteArray());
            LogUtils.d("size = " + byteArrayOs.toByteArray().length);
            return BitmapFactory.decodeStream(arrayInputStream, null, null);
        } catch (Exception e) {
            LogUtils.e("compress error = " + e);
            return bitmap;
        } finally {
            try {
                if (byteArrayOs != null) {
                    byteArrayOs.close();
                }
                if (arrayInputStream != null) {
                    arrayInputStream.close();
                }
            } catch (IOException e) {
                LogUtils.w("closeFile error:  " + e);
            }
        }
    }

    public static String qualityCompress2File(String path, Bitmap bitmap, int compressQuality, String compressPath,
            String format) {
        return qualityCompress2File(path, bitmap, compressQuality, compressPath, format, 0, 0);
    }

    /**
     * Creates missing parent directories, encodes straight into the file and returns true unless
     * an exception is thrown; the bitmap is recycled whether or not the write succeeds.
     */
    public static boolean saveBitmap2File(Bitmap bitmap, String filePath, int compressQuality, String format) {
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(filePath);
            File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(getCompressFormat(format), compressQuality, fileOutputStream);
            LogUtils.d("bitmap width = " + bitmap.getWidth() + ", image height = " + bitmap.getHeight());
            fileOutputStream.flush();
            return true;
        } catch (Exception e) {
            LogUtils.e("compress bitmap fail " + e);
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    LogUtils.w("closeFile error: " + e);
                }
            }
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Shrinks an already encoded image until it fits maxImageSize bytes, rewriting byteArrayOs in
     * place. Each round lowers quality by 10 (floored at 70), multiplies the scale by 0.9 and
     * re-encodes from the full-size source bitmap. It stops once the bytes fit or after
     * min(maxCount, 10) rounds, even if the result is still too large.
     */
    private static void checkMultiCompress(Bitmap bitmap, int maxImageSize, int maxCount,
            Bitmap.CompressFormat format, int quality, ByteArrayOutputStream byteArrayOs) {
        LogUtils.d("checkMultiCompress", " bitmap width = " + bitmap.getWidth() + ", image height = "
                + bitmap.getHeight());
        // A limit or count of 0 or less disables the loop, as does a starting quality below 70.
        if (maxImageSize <= 0 || byteArrayOs == null || maxCount <= 0 || quality < 70) {
            return;
        }
        int tempMaxCount = Math.min(maxCount, 10);
        // Example: quality 80, limit 100 KB, first encode 180 KB. Round 1 re-encodes at quality 70
        // and scale 0.9, round 2 at 70 and 0.81, and so on; after 10 rounds the scale is about
        // 0.35.
        boolean needCheck = byteArrayOs.size() > maxImageSize;
        float findScale = 1.0f;
        int curFindCount = 0;
        while (needCheck) {
            LogUtils.i("checkMultiCompress", " imgSize is " + byteArrayOs.size() / 1024 + ", maxPicSize is " +
                    maxImageSize / 1024 + " KB, options = " + quality + ", zoom = " + findScale + ", maxCount = " +
                    tempMaxCount);
            quality -= 10;
            if (quality < 70) {
                quality = 70;
            }
            // The scale compounds across rounds and is always applied to the original bitmap, not
            // to the previous result.
            findScale *= 0.9f;
            curFindCount++;
            long start = System.currentTimeMillis();
            Matrix matrix = new Matrix();
            matrix.postScale(findScale, findScale);
            Bitmap scaleBitmap =
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // reset discards the previous round so the stream holds only the latest encoding,
            // which the caller then writes out.
            byteArrayOs.reset();
            scaleBitmap.compress(format, quality, byteArrayOs);
            needCheck = byteArrayOs.size() > maxImageSize && curFindCount < tempMaxCount;
            LogUtils.i("checkMultiCompress", "options = " + quality
                    + ", byteArrayOs.size/1024 = " + byteArrayOs.size() / 1024 +
                    " KB, cost = " + (System.currentTimeMillis() - start) + "ms");
            // Each scaled bitmap is recycled within its round, so only one extra bitmap exists at
            // a time.
            if (!scaleBitmap.isRecycled()) {
                scaleBitmap.recycle();
            }
        }
    }

    /**
     * Writes the bitmap either as a new MediaStore image, returning its content URI string, or as
     * a file in compressPath, returning the file path; the name comes from path or a timestamp.
     * Returns "" on failure. The bitmap is recycled in the finally block in every outcome,
     * including the early return when insertion fails.
     */
    public static String qualityCompress2File(String path, Bitmap bitmap, int compressQuality, String compressPath,
            String format, int maxPicSize, int maxCount) {
        String exportPath = "";
        OutputStream outputStream = null;
        ByteArrayOutputStream byteArrayOs = null;
        Bitmap.CompressFormat mCompressFormat = getCompressFormat(format);
        if (TextUtils.isEmpty(compressPath)) {
            // An empty compressPath falls back to the app's external files dir, which ends with a
            // separator as getTempImagePath requires.
            compressPath = getDefaultImageDir();
        }
        boolean isNeedMediaStore = FileUtils.isNeedMediaStore(FbeCompat.getGlobalContext(), compressPath);
        FileOutputStream fileOutputStream = null;
        Uri uri = null;
        String imgPath = "";
        try {
            //需通过MediaStore写入外部存储
            if (isNeedMediaStore) {
                String displayName;
                if (TextUtils.isEmpty(path)) {
                    // mCompressFormat.name() is the enum name, so the extension and MIME subtype
                    // are upper case, e.g. "temp_<millis>.JPEG" and "image/JPEG".
                    displayName = "temp_" + System.currentTimeMillis() + "." + mCompressFormat.name();
                } else {
                    File file = new File(path);
                    // Strips the directory and the suffix returned by FileUtils.getFileSuffix,
                    // then appends "_compress." and the format name; this assumes "/" as the
                    // separator.
                    displayName = file.getPath().replace(file.getParent() + "/", "")
                            .replace(FileUtils.getFileSuffix(file), "") + "_compress." + mCompressFormat.name();
                }
                ContentValues values = new ContentValues();
                values.put("description", "This is an image");
                values.put("mime_type", "image/" + mCompressFormat.name());
                values.put("title", displayName);
                values.put("_display_name", displayName);
                // relative_path is measured from the external storage root, so that root prefix is
                // removed from compressPath.
                values.put("relative_path", compressPath.replace(
                        Environment.getExternalStorageDirectory() + File.separator, ""));
                Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver resolver = FbeCompat.getGlobalContext().getContentResolver();
                // With a null URI the method returns "" and the finally block still recycles the
                // bitmap.
                uri = resolver.insert(external, values);
                if (uri != null) {
                    outputStream = resolver.openOutputStream(uri);
                    exportPath = uri.toString();
                } else {
                    LogUtils.i("compress bitmap  uri is null ");
                    return "";
                }
            } else {
                //否则直接用FileOutputStream写
                new File(compressPath).mkdirs();
                String compressImgPath = getTempImagePath(compressPath, path, mCompressFormat.name());
                imgPath = compressImgPath;
                File compressFile = new File(compressImgPath);
                // An existing output with the same name is deleted so the new file replaces it.
                if (compressFile.exists()) {
                    compressFile.delete();
                }
                fileOutputStream = new FileOutputStream(compressFile);
            }
            byteArrayOs = new ByteArrayOutputStream();
            // Encoding goes to memory first so checkMultiCompress can re-encode smaller before
            // anything reaches the target.
            bitmap.compress(mCompressFormat, compressQuality, byteArrayOs);
            checkMultiCompress(bitmap, maxPicSize, maxCount, mCompressFormat, compressQuality, byteArrayOs);
            if (isNeedMediaStore) {
                byteArrayOs.writeTo(outputStream);
                byteArrayOs.flush();
                outputStream.flush();
            } else {
                byteArrayOs.writeTo(fileOutputStream);
                byteArrayOs.flush();
                fileOutputStream.flush();
                // For files the path becomes the result only after the write completes; the
                // MediaStore URI was assigned earlier but is reset to "" if an exception follows.
                exportPath = imgPath;
            }
        } catch (Exception ex) {
            LogUtils.e("compress bitmap fail " + ex);
            exportPath = "";
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored2) {
                }
            }
            if (byteArrayOs != null) {
                try {
                    byteArrayOs.close();
                } catch (IOException ignored3) {
                }
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return exportPath;
    }

    /**
     * Concatenates compressPath and the name with no separator inserted, so compressPath must end
     * with one. Without filePath the name is "temp_<millis>." plus name; with it, the base name
     * minus its suffix plus "_compress." plus name.
     */
    public static String getTempImagePath(String compressPath, String filePath, String name) {
        String tempImagePath;
        if (TextUtils.isEmpty(filePath)) {
            tempImagePath = compressPath + "temp_" + System.currentTimeMillis() + "." + name;
        } else {
            File file = new File(filePath);
            tempImagePath = compressPath + file.getPath().replace(file.getParent() + "/", "")
                    .replace(FileUtils.getFileSuffix(file), "") + "_compress." + name;
        }
        return tempImagePath;
    }

    /**
     * Matches "jpeg" and "webp" exactly and case-sensitively. Empty input uses
     * AISdkConstant.DEFAULT_FORMAT, and anything else, including "png" or "JPEG", falls back to
     * JPEG.
     */
    public static Bitmap.CompressFormat getCompressFormat(String value) {
        String format = value;
        if (TextUtils.isEmpty(format)) {
            format = AISdkConstant.DEFAULT_FORMAT;
        }
        if (format.equals("jpeg")) {
            return Bitmap.CompressFormat.JPEG;
        }
        if (format.equals("webp")) {
            return Bitmap.CompressFormat.WEBP;
        }
        return Bitmap.CompressFormat.JPEG;
    }

    //aisdk/.cv/
    private static String getDefaultImageDir() {
        // Returns null without a global context, which leaves qualityCompress2File with no target
        // directory.
        if (FbeCompat.getGlobalContext() != null) {
            return FbeCompat.getGlobalContext().getExternalFilesDir(null) + File.separator + "aisdk" + File.separator +
                ".cv" + File.separator;
        } else {
            LogUtils.w("getDefaultImageDir fail, context null");
            return null;
        }
    }

    /**
     * Passes no temp path, so output goes to the default directory.
     */
    public static String compressImage(Map<String, String> keyParams, Bitmap bitmap, String imagePath) {
        return compressImage(keyParams, bitmap, imagePath, null);
    }

    /**
     * Reads compression settings from keyParams and returns an output path: the written file or
     * URI, imagePath unchanged, "INVALID_PARAMS" from compress, or "" when there is no input or
     * the write fails. A live bitmap takes priority over imagePath.
     */
    public static String compressImage(Map<String, String> keyParams, Bitmap bitmap, String imagePath,
            String tempImgPath) {
        long startTime = System.currentTimeMillis();
        String imgFormat =
                MapUtils.get(keyParams, "imgFormat", AISdkConstant.DEFAULT_FORMAT);
        String compressIsNeedStr = MapUtils.get(keyParams, "_AISDK_INNER_compressIsNeed", null);
        boolean isNeedCompress;
        // Compression is on by default here, unlike compressBitmap, where it defaults to off.
        if (compressIsNeedStr != null) {
            isNeedCompress = Utils.parse2Bool(compressIsNeedStr, true);
        } else {
            isNeedCompress = true;
        }
        //不压缩时直接保存原图并返回路径
        if (!isNeedCompress) {
            String imgPath = "";
            if (bitmap != null && !bitmap.isRecycled()) {
                // A copy is written because qualityCompress2File recycles what it receives, so the
                // caller's bitmap survives; quality 100 and no byte limit apply.
                Bitmap tempBmp = bitmap.copy(bitmap.getConfig(), true);
                imgPath = ImageUtils.qualityCompress2File(null, tempBmp, 100,
                        tempImgPath, imgFormat);
            } else if (imagePath != null) {
                imgPath = imagePath;
            }
            LogUtils.d("isNeedCompress = " + isNeedCompress + ", file path = " + imgPath);
            return imgPath;
        }
        String compressHeightSizeStr =
                MapUtils.get(keyParams, "_AISDK_INNER_compressHeightSize", null);
        // Defaults are height and width limits of 600, quality 80, rotation 0, a byte limit of 0
        // (size loop off) and up to 10 size rounds; each key overrides its default only when
        // present.
        int compressHeightSize = 600;
        if (compressHeightSizeStr != null) {
            compressHeightSize = StringUtils.parse2Int(compressHeightSizeStr, compressHeightSize);
        }
        String compressSizeStr = MapUtils.get(keyParams, "_AISDK_INNER_compressSize", null);
        int compressSize = 600;
        if (compressSizeStr != null) {
            compressSize = StringUtils.parse2Int(compressSizeStr, compressSize);
        }
        String compressQualityStr = MapUtils.get(keyParams, "_AISDK_INNER_compressQuality", null);
        int compressQuality = 80;
        if (compressQualityStr != null) {
            compressQuality = StringUtils.parse2Int(compressQualityStr, compressQuality);
        }
        String rotationStr = MapUtils.get(keyParams, "rotation", null);
        int rotation = 0;
        if (rotationStr != null) {
            rotation = StringUtils.parse2Int(rotationStr, rotation);
        }
        String compressMaxPicSizeStr = MapUtils.get(keyParams, "_AISDK_INNER_compressMaxPicSize", null);
        int compressMaxPicSize = 0;
        if (compressMaxPicSizeStr != null) {
            compressMaxPicSize = Utils.parse2Int(compressMaxPicSizeStr, compressMaxPicSize);
        }
        String compressMaxCountStr = MapUtils.get(keyParams, "_AISDK_INNER_compressMaxCount", null);
        int compressMaxCount = 10;
        if (compressMaxCountStr != null) {
            compressMaxCount = Utils.parse2Int(compressMaxCountStr, compressMaxCount);
        }
        LogUtils.d("isNeedCompress = " + isNeedCompress + ",compressSize = " + compressSize +
                ",compressHeightSize = " + compressHeightSize + ", compressQuality = " + compressQuality +
                ",format = " + imgFormat + ",maxPicSize = " + compressMaxPicSize +
                ", maxCount = " + compressMaxCount);
        String comPressPath = "";
        if (bitmap != null && !bitmap.isRecycled()) {
            // Cover mode with both limits at 600 brings the shorter side to 600 unless it is
            // already at or below it; e.g. 1200x900 becomes 800x600.
            comPressPath = ImageUtils.compress(bitmap, compressSize, compressHeightSize, compressQuality,
                    rotation, false, tempImgPath, imgFormat, compressMaxPicSize, compressMaxCount);
            LogUtils.d("compress Time = " + (System.currentTimeMillis() - startTime));
        } else if (imagePath != null) {
            // The path variant applies no rotation; it only subsamples, scales and writes.
            comPressPath = ImageUtils.compress(imagePath, compressSize, compressHeightSize, compressQuality, false,
                    tempImgPath, imgFormat, compressMaxPicSize, compressMaxCount);
            LogUtils.d("compress Time = " + (System.currentTimeMillis() - startTime));
        }
        return comPressPath;
    }

    /**
     * Path variant with no byte limit, the default directory and a temp output name.
     */
    public static String compress(String filePath, int maxWidth, int maxHeight, int compressQuality,
            boolean isIgnoreScale) {
        return compress(filePath, maxWidth, maxHeight, compressQuality, isIgnoreScale, null, null, 0, 0);
    }

    /**
     * 按参数取得图片，需要时缩放、旋转并压缩后返回Bitmap
     */
    public static Bitmap compressBitmap(Map<String, String> keyParams, Bitmap bitmap, String imagePath) {
        long startTime = System.currentTimeMillis();
        String imgFormat =
                MapUtils.get(keyParams, "imgFormat", AISdkConstant.DEFAULT_FORMAT);
        String compressIsNeedStr = MapUtils.get(keyParams, "_AISDK_INNER_compressIsNeed", null);
        boolean isNeedCompress = false;
        if (compressIsNeedStr != null) {
            isNeedCompress = Utils.parse2Bool(compressIsNeedStr, isNeedCompress);
        }
        // When no usable bitmap is given, one is loaded from imagePath: a URL through FileUtils, a
        // MediaStore-backed path through its content URI, anything else with
        // BitmapFactory.decodeFile. A failed load leaves null.
        Bitmap Bmp = bitmap;
        if (Bmp == null || Bmp.isRecycled()) {
            if (imagePath != null) {
                if (URLUtil.isValidUrl(imagePath)) {
                    Bmp =
                            FileUtils.getBitmapFromUrl(FbeCompat.getGlobalContext(), Uri.parse(imagePath), null);
                } else if (FileUtils.isNeedMediaStore(FbeCompat.getGlobalContext(), imagePath)) {
                    String localImageUri = FileUtils.getImageContentUri(FbeCompat.getGlobalContext(), imagePath);
                    if (!TextUtils.isEmpty(localImageUri)) {
                        Bmp = FileUtils.getBitmapFromUrl(FbeCompat.getGlobalContext(), Uri.parse
                                (localImageUri), null);
                    } else {
                        Bmp = null;
                    }
                } else {
                    Bmp = BitmapFactory.decodeFile(imagePath);
                }
            } else {
                Bmp = null;
            }
        }
        //不压缩直接返回
        if (!isNeedCompress) {
            LogUtils.d("compressBitmap isNeedCompress = " + isNeedCompress + ", cost: " +
                    (System.currentTimeMillis() - startTime));
            // Without the flag, the given or loaded bitmap is returned as is, which may be the
            // caller's own object.
            return Bmp;
        }
        String compressHeightSizeStr =
                MapUtils.get(keyParams, "_AISDK_INNER_compressHeightSize", null);
        int compressHeightSize = 600;
        if (compressHeightSizeStr != null) {
            compressHeightSize = StringUtils.parse2Int(compressHeightSizeStr, compressHeightSize);
        }
        String compressSizeStr = MapUtils.get(keyParams, "_AISDK_INNER_compressSize", null);
        int compressSize = 600;
        if (compressSizeStr != null) {
            compressSize = StringUtils.parse2Int(compressSizeStr, compressSize);
        }
        String compressQualityStr = MapUtils.get(keyParams, "_AISDK_INNER_compressQuality", null);
        int compressQuality = 80;
        if (compressQualityStr != null) {
            compressQuality = StringUtils.parse2Int(compressQualityStr, compressQuality);
        }
        String rotationStr = MapUtils.get(keyParams, "rotation", null);
        int rotation = 0;
        if (rotationStr != null) {
            rotation = StringUtils.parse2Int(rotationStr, rotation);
        }
        LogUtils.d("compressBitmap isNeedCompress = " + isNeedCompress + ",compressSize = " + compressSize +
                ",compressHeightSize = " + compressHeightSize + ", compressQuality = " + compressQuality +
                ",format = " + imgFormat);
        // Unlike compressImage, no byte limit applies here; compress2 returns a new re-decoded
        // bitmap and does not recycle the one passed in.
        if (Bmp != null && !Bmp.isRecycled()) {
            Bmp = ImageUtils.compress2(Bmp, compressSize, compressHeightSize, compressQuality, rotation, false,
                    imgFormat);
        }
        LogUtils.d("compressBitmap compress bitmap Time = " + (System.currentTimeMillis() - startTime));
        return Bmp;
    }
}
