/*
 * Screenshots each non-home window of a remote animation target set, paints it inside a rounded
 * mask on its own translucent top-level layer, then fades that layer's alpha to zero and frees it.
 * The usual path is runAppSurfaceDisapperAnim: showTempBitmap opens a fresh SurfaceSession, has
 * createTempSurfaces build the SurfaceControl and Surface, and paints and shows the frame.
 * startAlphaAnimation then drives the fade. The surface, control, session and animator live in
 * fields of the one shared instance, so every caller works on the same layer. The animator's end
 * and cancel listeners are the path that frees them.
 */
package com.android.quickstep.gesture.otheractivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.FtBuild;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.SurfaceSession;

import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.utils.RemoteAnimationTargetSet;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.evmerel.launcher2.LauncherApplication;

import compat.reflection.ScreenshotHardwareBufferReflection;
import app.util3.LauncherUtilities;

/**
 * Singleton that draws a rounded screenshot of the non-home app window into its own surface and
 * fades it out. It holds one surface set at a time; a new call cancels a pending or running fade,
 * which releases its surfaces, and otherwise overwrites the fields without releasing the old ones.
 */
public class SmallWindowGestureAnimationUtils {

    private static final String TAG = "SmallWindowGestureAnima";

    /**
     * Caps, in canvas pixels, on the derived corner radius: the phone cap is used on ROM version
     * 13 or later, the pad cap on older versions.
     */
    public static final float WINDOW_CORNER_FOR_PHONE = 80.0f;
    public static final float WINDOW_CORNER_FOR_PAD = 46.0f;
    /**
     * Activity type treated as home; targets of this type get neither a layer nor a capture.
     */
    public static final int ACTIVITY_TYPE_HOME = 2;

    private Context mContext;
    private ValueAnimator mAppSurfaceAlphaAnim;

    /**
     * mMinWidth, mMinHeight and the base corner scale the derived radius linearly with the window
     * size.
     */
    private int mMinWidth = 540;
    private int mNotSupportFreeformRectLineCorner = 30;
    private int mMinHeight = 372;

    /**
     * Created in each showTempBitmap call and freed together by release(); the Surface draws into
     * the buffer of mSurfaceControl.
     */
    private Surface mSurface;
    private SurfaceSession mSurfaceSession;
    private SurfaceControl mSurfaceControl;

    private int mRotation;
    /**
     * Passed to the capture call, then set to the window bounds truncated to ints.
     */
    private Rect mCrop;
    boolean mIsPortrait;

    private SmallWindowGestureAnimationUtils() {
        mContext = LauncherApplication.getInstance().getApplicationContext();
    }

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile SmallWindowGestureAnimationUtils sInstance = null;

    public static SmallWindowGestureAnimationUtils getInstance() {
        if (sInstance == null) {
            synchronized (SmallWindowGestureAnimationUtils.class) {
                if (sInstance == null) {
                    sInstance = new SmallWindowGestureAnimationUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * Locks the whole canvas, clears every pixel to transparent and posts it. Lock and post errors
     * are only logged, and nothing happens when there is no surface.
     */
    private void clearSurface() {
        LogUtils.i(TAG, "clearSurface");
        if (mSurface == null) {
            return;
        }
        Canvas c = null;
        try {
            c = mSurface.lockCanvas(null);
            if (c != null) {
                c.drawColor(0, PorterDuff.Mode.CLEAR);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception occur during clear Surface: " + e);
        } finally {
            // Posting runs only for a canvas that was actually locked.
            if (c != null) {
                try {
                    mSurface.unlockCanvasAndPost(c);
                } catch (Exception e) {
                    LogUtils.e(TAG, "unlockCanvasAndPost error " + e);
                }
            }
        }
    }

    /**
     * Frees in order: clears and releases the Surface, releases the control, then kills the
     * session. Each field is nulled, so a repeated call skips what is already gone. An exception
     * skips the remaining steps and is only logged.
     */
    private void release() {
        try {
            LogUtils.d(TAG, "release mSurface:" + mSurface + " mSurfaceControl:" + mSurfaceControl);
            if (mSurface != null) {
                clearSurface();
                mSurface.release();
                mSurface = null;
            }
            if (mSurfaceControl != null) {
                mSurfaceControl.release();
                mSurfaceControl = null;
            }
            if (mSurfaceSession != null) {
                mSurfaceSession.kill();
                mSurfaceSession = null;
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "release error ", e);
        }
    }

    /**
     * Needs mSurfaceSession set first, as showTempBitmap does. Each non-home target gets a buffer
     * the size of its source container bounds, e.g. 1080x2340. With several non-home targets the
     * last one is kept, and with none the fields are left as they were.
     */
    public void createTempSurfaces(RemoteAnimationTargetSet mapps) {
        LogUtils.d(TAG, "createTempSurfaces create FreeformSwipeIndicator");

        if (mapps == null) {
            LogUtils.e(TAG, "createTempSurfaces mapps is null!");
            return;
        }

        for (int i = 0; i < mapps.unfilteredApps.length; i++) {
            if (mapps.unfilteredApps[i].windowConfiguration.getActivityType() != ACTIVITY_TYPE_HOME) {
                mSurfaceControl = new SurfaceControl.Builder(mSurfaceSession).setParent(null)
                        .setFormat(PixelFormat.TRANSLUCENT).setName("SwipeUpSwipeIndicator")
                        .setCallsite("SwipeUp.SwipeIndicator")
                        .setBufferSize(mapps.unfilteredApps[i].sourceContainerBounds.width(),
                                mapps.unfilteredApps[i].sourceContainerBounds.height()
                        ).build();
                mSurface = new Surface();
                mSurface.copyFrom(mSurfaceControl);
            }
        }
    }

    /**
     * Duration and delay are in milliseconds. The fade starts only for non-null targets.
     */
    public void runAppSurfaceDisapperAnim(RemoteAnimationTargetSet mapps, RectF location,
            float rectCorner, long durationTime,
            long startDelay) {
        showTempBitmap(mapps, location, rectCorner);
        if (mapps != null) {
            startAlphaAnimation(durationTime, startDelay);
        }
    }

    /**
     * Returns before touching any field when surface capture is unsupported.
     */
    public void showTempBitmap(RemoteAnimationTargetSet mapps, RectF location, float rectCorner) {
        LogUtils.d(TAG, "runAppSurfaceDisapperAnim");

        if (!LauncherUtilities.isSurfaceCaptureSupported()) {
            return;
        }

        // Cancelling runs the listeners that release the previous surfaces before a new session
        // replaces them.
        if (mAppSurfaceAlphaAnim != null) {
            mAppSurfaceAlphaAnim.cancel();
        }

        Bitmap bitmap;
        mSurfaceSession = new SurfaceSession();
        mRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        mCrop = new Rect();
        mIsPortrait = VivoDisplayHelper.get(mContext).isPortarit();

        createTempSurfaces(mapps);

        // Stops when there is no layer or no target set.
        if (mSurfaceControl == null || mapps == null) {
            return;
        }
        for (int i = 0; i < mapps.unfilteredApps.length; i++) {
            RemoteAnimationTargetCompat info = mapps.unfilteredApps[i];
            if (info.windowConfiguration.getActivityType() != ACTIVITY_TYPE_HOME) {
                // Truncation toward zero, e.g. location (10.7, 20.2, 550.9, 400.5) gives Rect(10,
                // 20, 550, 400).
                Rect mSourceCrop = new Rect((int) location.left, (int) location.top,
                        (int) location.right, (int) location.bottom);

                float screenshotWidth = location.width();
                float screenshotHeight = location.height();
                // Width over height of the target location, handed to the capture call; e.g.
                // 540x372 gives about 1.45.
                float ratio = (screenshotWidth / screenshotHeight);
                // Captures the target's leash layer through reflection. A null buffer skips
                // drawing for this target.
                Object buffer = ScreenshotHardwareBufferReflection.invokeStaticMethod(
                        ScreenshotHardwareBufferReflection.screenCaptureClassName,
                        "captureLayers", info.leash.getSurfaceControl(),
                        mCrop, ratio);
                mCrop.set(mSourceCrop);

                if (buffer != null) {
                    Bitmap screenshot = ScreenshotHardwareBufferReflection.toBitmap(buffer);
                    // A software ARGB_8888 copy, because a hardware-backed bitmap cannot be drawn
                    // on the software canvas returned by lockCanvas.
                    bitmap = screenshot.copy(Bitmap.Config.ARGB_8888, false);
                    Canvas c = null;
                    try {
                        // A failed lock leaves c null, which skips both drawing and posting.
                        c = mSurface.lockCanvas(null);
                    } catch (Exception e) {
                        LogUtils.d(TAG, e.toString());
                    }
                    if (c != null && bitmap != null) {
                        // 清理画布
                        c.drawColor(0, PorterDuff.Mode.CLEAR);

                        Paint paint = new Paint();
                        RectF windowLocationF = new RectF(mSourceCrop);

                        paint.setAntiAlias(true);
                        c.drawARGB(0, 0, 0, 0);
                        // The opaque grey rounded rect is only a mask; the SRC_IN step later keeps
                        // bitmap pixels just inside it.
                        paint.setColor(0xff424242);

                        // Width-based radius, e.g. a 1080-wide window gives 1080 / 540 * 30 = 60.
                        float newAnimCornerRect = windowLocationF.width() / mMinWidth
                                * mNotSupportFreeformRectLineCorner;

                        // On ROM 13 or later in portrait the radius uses height times 1.3, e.g.
                        // height 744 gives 744 / 372 * 30 * 1.3 = 78, under the cap of 80. In
                        // landscape the width value is capped at 80, and older ROMs cap it at 46.
                        if (FtBuild.getRomVersion() >= 13.0f) {
                            if (VivoDisplayHelper.get(mContext).isPortarit()) {
                                newAnimCornerRect = windowLocationF.height() / mMinHeight
                                        * mNotSupportFreeformRectLineCorner * 1.3f;
                                LogUtils.d(TAG, "drawSurface current corner:" + newAnimCornerRect);
                                newAnimCornerRect = newAnimCornerRect > WINDOW_CORNER_FOR_PHONE
                                        ? WINDOW_CORNER_FOR_PHONE : newAnimCornerRect;
                            } else {
                                newAnimCornerRect = newAnimCornerRect > WINDOW_CORNER_FOR_PHONE
                                        ? WINDOW_CORNER_FOR_PHONE : newAnimCornerRect;
                            }
                        } else {
                            newAnimCornerRect = newAnimCornerRect > WINDOW_CORNER_FOR_PAD
                                    ? WINDOW_CORNER_FOR_PAD : newAnimCornerRect;
                        }
                        // 裁切，只显示圆角位置
                        Bitmap dstbmp = Bitmap.createScaledBitmap(bitmap,
                                (int) windowLocationF.width(), (int) windowLocationF.height(), false);

                        // A positive caller radius wins, and zero or negative falls back to the
                        // derived one. The same value serves as both x and y radius.
                        rectCorner = rectCorner > 0.0f ? rectCorner : newAnimCornerRect;
                        float mMaskCornerRect = rectCorner > 0.0f ? rectCorner : newAnimCornerRect;

                        c.drawRoundRect(windowLocationF, rectCorner, mMaskCornerRect, paint);
                        // SRC_IN draws the scaled screenshot only where the mask already has
                        // alpha, so the result has rounded corners with transparency outside.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        // 处理绘制的区域
                        c.drawBitmap(dstbmp, mSourceCrop.left, mSourceCrop.top, paint);
                    }
                    // Posting happens only when the canvas was locked.
                    if (mSurface != null && c != null) {
                        // Posts the frame, then makes the layer fully opaque and visible in one
                        // transaction. Transaction errors are logged.
                        mSurface.unlockCanvasAndPost(c);

                        try (SurfaceControl.Transaction transaction =
                                     new SurfaceControl.Transaction()) {

                            if (mSurfaceControl != null) {
                                transaction.setAlpha(mSurfaceControl, 1.0f);
                                transaction.setVisibility(mSurfaceControl, true);
                            }
                            transaction.apply();
                        } catch (Exception e) {
                            LogUtils.e(TAG, "show app screenshot : " + e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Won't start while a fade is running or when either surface is missing. Otherwise alpha goes
     * linearly from 1 to 0 over durationTime after startDelay.
     */
    @SuppressLint("NewApi")
    public void startAlphaAnimation(long durationTime, long startDelay) {
        if ((mAppSurfaceAlphaAnim != null && mAppSurfaceAlphaAnim.isRunning())
                || mSurfaceControl == null || mSurface == null) {
            LogUtils.d(TAG, "startAlphaAnimation: mAppSurfaceAlphaAnim = " + mAppSurfaceAlphaAnim
                    + ", mSurfaceControl = " + mSurfaceControl
                    + ", mSurface = " + mSurface);
            return;
        }

        mAppSurfaceAlphaAnim = ValueAnimator.ofFloat(1.0f, 0.0f);
        mAppSurfaceAlphaAnim.setDuration(durationTime);
        mAppSurfaceAlphaAnim.setInterpolator(Interpolators.LINEAR);
        mAppSurfaceAlphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Alpha is one minus the fraction, e.g. fraction 0.25 gives alpha 0.75.
                float mScale = animation.getAnimatedFraction();

                try (SurfaceControl.Transaction transaction =
                             new SurfaceControl.Transaction()) {

                    if (mSurfaceControl != null) {
                        transaction.setAlpha(mSurfaceControl, 1.0f - mScale);
                        transaction.setVisibility(mSurfaceControl, true);
                    }
                    transaction.apply();
                } catch (Exception e) {
                    LogUtils.e(TAG, "runAppSurfaceDisapperAnim : " + e);
                }

            }
        });

        mAppSurfaceAlphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Clearing the field first means the next showTempBitmap finds no animator to
                // cancel. When cancel is followed by end, the second release finds the fields
                // already null.
                mAppSurfaceAlphaAnim = null;
                release();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAppSurfaceAlphaAnim = null;
                release();
                LogUtils.d(TAG, "runAppSurfaceDisapperAnim end");
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                LogUtils.d(TAG, "runAppSurfaceDisapperAnim start");
            }
        });
        mAppSurfaceAlphaAnim.setStartDelay(startDelay);
        mAppSurfaceAlphaAnim.start();
    }
}
