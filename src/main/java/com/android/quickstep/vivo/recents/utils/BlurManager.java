/*
 * Blurs bitmaps for recents thumbnails and backgrounds with one RenderScript context and one
 * ScriptIntrinsicBlur, created once in a singleton and reused for every call. Every blur runs the
 * same way: make sure the bitmap is software-backed, shrink it with a scaling matrix, then blur
 * the shrunk copy in place. Wallpaper backgrounds are first captured with a reflective
 * SurfaceControl screenshot at half the display size, stretched onto a canvas of the target size
 * and then blurred. A helper can also dump a bitmap to a PNG file.
 */
package com.android.quickstep.vivo.recents.utils;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.Display;
import android.view.Surface;

import com.android.launcher3.util.LogUtils;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.quickstep.recents.FenvaTecHelper;
import com.android.systemui.shared.recents.model.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class BlurManager {

    private static final String TAG = "BlurManager";
    /**
     * Thumbnails are blurred at 60% of their size; a smaller scale gives a stronger blur for the
     * same radius.
     */
    public static final float THUMBNAIL_BLUR_SCALE_RATIO = 0.6f;
    private static final float BLUR_SCALE_RATIO = 0.6f;
    /**
     * Given in dp and turned into pixels in the constructor.
     */
    public static final int THUMBNAIL_BLUR_RADIUS_DP = 5;

    public static final MainThreadInitializedObject<BlurManager> INSTANCE = new MainThreadInitializedObject<>(
            BlurManager::new);

    private ScriptIntrinsicBlur mScriptIntrinsicBlur;
    private RenderScript mRenderScript;
    /**
     * Pixel radius already clamped to the 1..25 range that ScriptIntrinsicBlur accepts.
     */
    private int mThumbnailBlurRadius;
    /**
     * Placeholder only; the constructor replaces it with the real display density.
     */
    private float mDensity = 3f;
    private Context mContext;
    private Resources mRes;

    /**
     * Uses the application context so the singleton does not hold an activity. The disk cache
     * directory is registered before RenderScript.create so the new context can find it.
     */
    private BlurManager(Context context) {
        mContext = context.getApplicationContext();
        mRes = mContext.getResources();
        mDensity = (float) mRes.getDisplayMetrics().density;
        if (mRenderScript == null) {
            setupRenderScriptCacheDir(context);
            mRenderScript = RenderScript.create(mContext);
            mRenderScript.setMessageHandler(new RenderScript.RSMessageHandler());
        }
        if (mScriptIntrinsicBlur == null) {
            mScriptIntrinsicBlur = ScriptIntrinsicBlur.create(mRenderScript,
                    Element.U8_4(mRenderScript));
        }
        // Example: density 3 gives 3 × 5 = 15 px; density 6 would give 30, which is clamped to 25.
        mThumbnailBlurRadius = Math.max(1, Math.min(25, (int) (mDensity * THUMBNAIL_BLUR_RADIUS_DP)));
    }

    public static BlurManager getInstance(Context context) {
        return INSTANCE.get(context);
    }

    /**
     * Calls a hidden platform method by reflection. Any failure is ignored, so blur setup still
     * goes on without a disk cache.
     */
    private static void setupRenderScriptCacheDir(Context context) {
        try {
            Class<?> cacheDirClass = Class.forName("android.renderscript.RenderScriptCacheDir");
            Method setupDiskCache = cacheDirClass.getMethod("setupDiskCache", File.class);
            setupDiskCache.invoke(null, context.getCodeCacheDir());
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Returns a new bitmap of the same size in dstConfig and leaves the source untouched. A
     * hardware bitmap is first copied to a temporary ARGB_8888 bitmap because a software Canvas
     * cannot draw hardware bitmaps; that copy is recycled right after drawing.
     */
    public static Bitmap translateBitmapConfig(Bitmap bitmap,
            Bitmap.Config dstConfig) {
        final Bitmap dstBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), dstConfig);
        final Bitmap tmp = bitmap.getConfig() == Bitmap.Config.HARDWARE
                ? bitmap.copy(Bitmap.Config.ARGB_8888, true)
                : null;
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        final Canvas canvas = new Canvas(dstBitmap);
        canvas.drawBitmap(tmp != null ? tmp : bitmap, 0, 0, paint);
        if (tmp != null) {
            tmp.recycle();
        }
        return dstBitmap;
    }

    /**
     * Writes the blurred pixels back into the bitmap it was given and returns that same object, or
     * null on an exception. The bitmap must not be hardware-backed for
     * Allocation.createFromBitmap. The shared script's setRadius and setInput must come before
     * forEach.
     */
    private Bitmap doBlurByRenderScript(Bitmap bitmap, int blurRadius) {
        if (mRenderScript == null) {
            return bitmap;
        }
        try {
            Allocation smoothInput = Allocation.createFromBitmap(mRenderScript, bitmap);
            Allocation output = Allocation.createTyped(mRenderScript, smoothInput.getType());
            mScriptIntrinsicBlur.setRadius(blurRadius);
            mScriptIntrinsicBlur.setInput(smoothInput);
            mScriptIntrinsicBlur.forEach(output);
            output.copyTo(bitmap);
            smoothInput.destroy();
            output.destroy();
            return bitmap;
        } catch (Exception e) {
            LogUtils.e(TAG, "doBlurByRenderScript failed.", e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Hardware thumbnails are converted first, since RenderScript cannot read them. Example: a
     * 1080×2400 thumbnail normally becomes 648×1440 blurred with the density-based radius. Tasks
     * whose component class FenvaTecHelper recognises are shrunk to 0.07, about 76×168, with the
     * maximum radius of 25, which makes them close to unreadable.
     */
    public Bitmap blurThumbnail(Bitmap bitmap, Task task) {
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getConfig() == Bitmap.Config.HARDWARE) {
            bitmap = translateBitmapConfig(bitmap, Bitmap.Config.ARGB_8888);
        }
        float ratio = THUMBNAIL_BLUR_SCALE_RATIO;
        int radius = mThumbnailBlurRadius;
        if (task != null && task.key != null && task.key.getComponent() != null &&
                FenvaTecHelper.getInstance(mContext).isFenvaTec(task.key.getComponent().getClassName())) {
            ratio = 0.07f;
            radius = 25;
        }
        return doBlur(bitmap, ratio, radius);
    }

    /**
     * Makes a new filtered, scaled bitmap and blurs only that one, so the input is neither changed
     * nor recycled. The radius is in scaled pixels, so the same radius blurs more, relative to the
     * original, as scale drops. The return value of the blur step is ignored, so if it fails the
     * caller gets the scaled bitmap without the blur.
     */
    public Bitmap doBlur(Bitmap bitmap, float scale, int radius) {
        if (bitmap == null) {
            return null;
        }
        final Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap blurSrcBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        long startTime = SystemClock.elapsedRealtime();
        // Blurs the scaled bitmap in place
        doBlurByRenderScript(blurSrcBitmap, radius);
        long endTime = SystemClock.elapsedRealtime();
        LogUtils.i(TAG, "doBlur >>> cost " + (endTime - startTime) + " ms");
        return blurSrcBitmap;
    }

    /**
     * The snapshot is stretched to the target size, blurred at 0.6 scale with radius 16, and then
     * both the snapshot and the intermediate canvas bitmap are recycled. Example: a 1000×2000
     * target gives a 600×1200 result.
     */
    public static Bitmap getLauncherBlur(Context context, int targetWidth, int targetHeight) {
        Bitmap bitmap = getWallpaperSnapshot(context);
        if (bitmap == null || targetWidth <= 0 || targetHeight <= 0) {
            return null;
        }
        Bitmap overview = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overview);
        Paint paint = new Paint();
        // The snapshot is copied to ARGB_8888 so it can be drawn even if it is hardware-backed.
        canvas.drawBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true),
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0f, 0f, overview.getWidth(), overview.getHeight()),
                paint);
        Bitmap blurBitmap = BlurManager.getInstance(context).doBlur(overview, BLUR_SCALE_RATIO, 16);
        bitmap.recycle();
        overview.recycle();
        return blurBitmap;
    }

    /**
     * Same as the other overload, but with a bitmap from the caller that is not recycled here, so
     * the caller still owns it. The scale is 1, so the result stays at the target size, with
     * radius 24.
     */
    public static Bitmap getLauncherBlur(Context context, int targetWidth, int targetHeight, Bitmap bitmap) {
        if (bitmap == null || targetWidth <= 0 || targetHeight <= 0) {
            return null;
        }
        Bitmap overview = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overview);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true),
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0f, 0f, overview.getWidth(), overview.getHeight()),
                paint);
        Bitmap blurBitmap = BlurManager.getInstance(context).doBlur(overview, 1f, 24);
        overview.recycle();
        return blurBitmap;
    }

    /**
     * Captures the default display at half its width and height, over layers 0 to 30999, with an
     * empty source crop. When no live wallpaper is set, the service name falls back to the system
     * image-wallpaper service; that name is passed as the only element of the final string array.
     */
    public static Bitmap getWallpaperSnapshot(Context context) {
        DisplayManager displayManager = (DisplayManager) context
                .getSystemService(Context.DISPLAY_SERVICE);
        WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(context).getWallpaperInfo();
        String serviceName = wallpaperInfo == null
                ? "com.android.systemui.ImageWallpaper" : wallpaperInfo.getServiceName();
        LogUtils.i(TAG, "getWallpaperSnapshot: wallpaperServiceName=" + serviceName);
        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        return nativeScreenshot(Display.DEFAULT_DISPLAY, new Rect(), display.getWidth() / 2,
                display.getHeight() / 2,
                0, 30999,
                false, 0, true, new String[]{serviceName});
    }

    /**
     * Reads the id through a reflective call and returns 0 when the display is null or the call
     * throws. The result is logged at error level either way.
     */
    public static int getPhysicalDisplayId(Display display) {
        int physicalId = 0;
        if (display != null) {
            try {
                Method method = Class.forName("android.view.VivoBaseDisplay")
                        .getDeclaredMethod("getPhysicalId");
                physicalId = (int) method.invoke(display);
            } catch (Exception e) {
                LogUtils.e(TAG, "getPhysicalId failed:" + e.toString());
            }
            LogUtils.e(TAG, "physicalId=" + String.valueOf(physicalId));
        }
        return physicalId;
    }

    /**
     * On API 29 and above this calls a hidden SurfaceControl.screenshot overload;
     * includeSecureLayers is not passed on that path, and only exclude[0] is. Any reflection or
     * call failure, including a null or empty exclude array, is logged and gives null.
     */
    public static Bitmap nativeScreenshot(int displayId, Rect sourceCrop, int width, int height,
            int minLayer, int maxLayer, boolean isWallpaper, int rotation,
            boolean includeSecureLayers, String[] exclude) {
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                Class<?> surfaceControl = Class.forName("android.view.SurfaceControl");
                Method declaredMethod;
                declaredMethod = surfaceControl.getDeclaredMethod("screenshot", Rect.class, int.class,
                        int.class, int.class, int.class,
                        boolean.class, int.class, String.class);
                declaredMethod.setAccessible(true);
                Bitmap bitmap = (Bitmap) declaredMethod
                        .invoke(null, sourceCrop, width, height, minLayer, maxLayer, isWallpaper, rotation,
                                exclude[0]);
                return bitmap;
            } catch (Exception e) {
                LogUtils.e(TAG, "Error in SurfaceControl.screenshot:" + e);
            }
            return null;
        }

        IBinder displayToken;
        int tempLeft;
        // For 90 and 270 degrees the rotation is swapped to the opposite one and the crop is
        // transposed in place, so the caller's Rect changes. Example: (left 0, top 0, right 100,
        // bottom 200) becomes (0, 0, 200, 100).
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            rotation = rotation == Surface.ROTATION_90
                    ? Surface.ROTATION_270 : Surface.ROTATION_90;
            tempLeft = sourceCrop.top;
            sourceCrop.top = sourceCrop.left;
            sourceCrop.left = tempLeft;
            tempLeft = sourceCrop.right;
            sourceCrop.right = sourceCrop.bottom;
            sourceCrop.bottom = tempLeft;
        }
        try {
            Class<?> surfaceControl = Class.forName("android.view.SurfaceControl");
            Method declaredMethod = surfaceControl.getDeclaredMethod("getBuiltInDisplay", int.class);
            // Looks up the token of the built-in display for displayId, which nativeScreenshot
            // needs. On this path isWallpaper is replaced by false.
            displayToken = (IBinder) declaredMethod.invoke(null, new
                    Object[]{displayId});
            declaredMethod = surfaceControl.getDeclaredMethod("nativeScreenshot", IBinder.class,
                    Rect.class, int.class, int.class, int.class, int.class, boolean.class,
                    boolean.class, int.class, String.class);
            declaredMethod.setAccessible(true);
            Bitmap bitmap = (Bitmap) declaredMethod
                    .invoke(null, displayToken, sourceCrop, width, height, minLayer, maxLayer, false,
                            includeSecureLayers, rotation, exclude[0]);
            return bitmap;
        } catch (Exception e) {
            LogUtils.e(TAG, "Error in SurfaceControl.nativeScreenshot:" + e);
        }
        return null;
    }

    /**
     * Writes the bitmap as /sdcard/<fileName>.png. PNG is lossless, so the quality of 100 has no
     * effect. If the file cannot be created, that is silently ignored; errors while opening or
     * writing are printed; the stream is closed in finally. The bitmap is not recycled.
     */
    public static void writeFile(String fileName, Bitmap bitmap) {
        File file = new File("/sdcard/" + fileName + ".png");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {

            }
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
