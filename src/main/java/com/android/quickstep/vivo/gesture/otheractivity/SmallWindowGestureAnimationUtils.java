/*
 * Covers an app window with a rounded overlay that holds a screenshot of the app, then fades that
 * overlay out. showTempBitmap makes a fresh SurfaceSession and builds an unparented translucent
 * surface through createTempSurfaces. It then captures each non-home target's leash, clips the
 * image to a rounded rectangle and shows the surface at full alpha. startAlphaAnimation drives the
 * overlay's alpha from 1 to 0, and when the fade ends or is cancelled, release clears and frees
 * the surface, its control and the session. All of this state lives in one lazily created shared
 * instance, so a new showTempBitmap first cancels any running fade, and the fade's listener
 * releases the previous overlay.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import com.android.quickstep.utils.RemoteAnimationTargetSet;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.util.DataSizeUtil;
import com.evmerel.launcher2.util.graphics.HardwareBufferBitmapHelper;

public class SmallWindowGestureAnimationUtils {

    /**
     * Same value as the platform's home activity type; targets of that type are skipped both when
     * building the overlay and when filling it.
     */
    public static final int ACTIVITY_TYPE_HOME =  2;
    /**
     * Upper bound for the computed corner radius when the ROM version is 13 or later.
     */
    public static final float WINDOW_CORNER_FOR_PHONE = 80;
    /**
     * Upper bound for the computed corner radius when the ROM version is below 13.
     */
    public static final float WINDOW_CORNER_FOR_PAD = 46;
    private static final String TAG = "SmallWindowGestureAnima";

    private static SmallWindowGestureAnimationUtils sInstance;

    private Context mContext;
    /**
     * mMinWidth and mMinHeight are the reference sizes at which the computed radius equals
     * mNotSupportFreeformRectLineCorner, which the constructor sets to 30; the radius grows
     * linearly with the drawn rectangle from there.
     */
    private int mMinWidth = 540;
    private int mMinHeight = 372;
    private int mNotSupportFreeformRectLineCorner;
    /**
     * Non-null only while a fade started by startAlphaAnimation is pending or running; its
     * listeners reset it to null on end or cancel.
     */
    private ValueAnimator mAppSurfaceAlphaAnim;
    private int mRotation;
    boolean mIsPortrait;
    /**
     * The overlay's control, its canvas Surface and the session they were built in are created by
     * showTempBitmap and createTempSurfaces, and release frees and nulls them.
     */
    private SurfaceControl mSurfaceControl;
    private SurfaceSession mSurfaceSession;
    private Surface mSurface;
    /**
     * Crop handed to captureLayers; each showTempBitmap call replaces it with a new empty Rect and
     * then sets it to the target rectangle after each capture.
     */
    private Rect mCrop;

    /**
     * Erases the overlay buffer to fully transparent before the surface is released. Does nothing
     * when no surface exists, and lock or post failures are only logged.
     */
    private void clearSurface() {
        LogUtils.i(TAG, "clearSurface");
        if (mSurface == null) {
            return;
        }

        Canvas canvas = null;
        try {
            canvas = mSurface.lockCanvas(null);
            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception occur during clear Surface: " + e);
        } finally {
            // Only a canvas that was locked successfully may be posted back; posting is still
            // attempted if the clear threw.
            if (canvas != null) {
                try {
                    mSurface.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    LogUtils.e(TAG, "unlockCanvasAndPost error " + e);
                }
            }
        }
    }

    /**
     * Takes the application context, which lives as long as the process, because the instance is
     * held in a static field.
     */
    public SmallWindowGestureAnimationUtils() {
        mContext = LauncherApplication.getInstance().getApplicationContext();
        mNotSupportFreeformRectLineCorner = 30;
    }

    /**
     * On the first call, creates the shared instance under the class lock; later calls return it
     * without locking.
     */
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
     * Frees the overlay in dependency order: the buffer is cleared and the Surface released before
     * its SurfaceControl, and the session is killed last. Each field is nulled, so a second call,
     * such as cancel followed by end, does nothing. Any exception is logged and skips the
     * remaining steps.
     */
    private void release() {
        try {
            LogUtils.d(TAG, "release mSurface:" + mSurface + " mSurfaceControl:"
                    + mSurfaceControl);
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
     * Builds a translucent, unparented overlay whose buffer matches a non-home target's source
     * container bounds, and wraps it in a Surface for canvas drawing. It uses mSurfaceSession, so
     * showTempBitmap must create the session first. Each matching target overwrites the fields,
     * which leaves the overlay of the last non-home target in the array; a null set only logs and
     * returns.
     */
    public void createTempSurfaces(RemoteAnimationTargetSet mapps) {
        LogUtils.d(TAG, "createTempSurfaces create FreeformSwipeIndicator");
        if (mapps == null) {
            LogUtils.e(TAG, "createTempSurfaces mapps is null!");
            return;
        }
        for (int i = 0; i < mapps.unfilteredApps.length; i++) {
            RemoteAnimationTargetCompat appTarget = mapps.unfilteredApps[i];
            if (appTarget.windowConfiguration.getActivityType() != ACTIVITY_TYPE_HOME) {
                SurfaceControl.Builder builder = new SurfaceControl.Builder(mSurfaceSession)
                        .setParent(null)
                        .setFormat(PixelFormat.TRANSLUCENT)
                        .setName("SwipeUpSwipeIndicator")
                        .setCallsite("SwipeUp.SwipeIndicator")
                        .setBufferSize(mapps.unfilteredApps[i].sourceContainerBounds.width(),
                                mapps.unfilteredApps[i].sourceContainerBounds.height());
                mSurfaceControl = builder.build();
                mSurface = new Surface();
                mSurface.copyFrom(mSurfaceControl);
            }
        }
    }

    /**
     * Shows the screenshot overlay and then starts its fade. When screenshots are unsupported no
     * overlay exists, and startAlphaAnimation returns at its null checks.
     */
    public void runAppSurfaceDisapperAnim(RemoteAnimationTargetSet mapps, RectF rect,
            float cornerRadius, long duration, long animDelay) {

        showTempBitmap(mapps, rect, cornerRadius);

        if (mapps == null) {
            return;
        }
        startAlphaAnimation(duration, animDelay);
    }

    public void showTempBitmap(RemoteAnimationTargetSet mapps, RectF rect, float cornerRadius) {
        LogUtils.d(TAG, "runAppSurfaceDisapperAnim");
        // Returns at once when the screenshot animation is unsupported, so no session or surface
        // is created.
        if (!DataSizeUtil.isScreenshotAnimationSupported()) {
            return;
        }

        // Cancelling fires the listener's release, so the previous overlay is freed before the new
        // session and surfaces replace the fields.
        if (mAppSurfaceAlphaAnim != null) {
            mAppSurfaceAlphaAnim.cancel();
        }
        mSurfaceSession = new SurfaceSession();
        mRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        mCrop = new Rect();
        mIsPortrait = VivoDisplayHelper.get(mContext).isPortarit();
        createTempSurfaces(mapps);
        // Goes on only if createTempSurfaces found at least one non-home target.
        if (mSurfaceControl != null) {
            if (mapps == null) {
                return;
            }
            for (int i = 0; i < mapps.unfilteredApps.length; i++) {
                RemoteAnimationTargetCompat appTarget = mapps.unfilteredApps[i];
                if (appTarget.windowConfiguration.getActivityType() != ACTIVITY_TYPE_HOME) {
                    // Integer copy of the target rectangle, truncated toward zero. It is the area
                    // drawn on the overlay and also the crop kept for the next capture.
                    Rect finalRect = new Rect((int) rect.left, (int) rect.top, (int) rect.right,
                            (int) rect.bottom);
                    // Width-to-height ratio of the target; for example, 1080 by 720 gives 1.5.
                    float appRatio = rect.width() / rect.height();

                    SurfaceControl.ScreenshotHardwareBuffer gb =
                            SurfaceControl.captureLayers(appTarget.leash.getSurfaceControl(),
                                    mCrop, appRatio);
                    mCrop.set(finalRect);

                    if (gb != null) {
                        // The hardware buffer is copied into a software ARGB_8888 bitmap so it can
                        // be scaled and drawn through the canvas returned by lockCanvas.
                        Bitmap bmp = HardwareBufferBitmapHelper.createBitmap(gb).copy(
                                Bitmap.Config.ARGB_8888, false);
                        Canvas canvas = null;
                        // A lock failure is only logged; canvas stays null, so drawing and posting
                        // are skipped.
                        try {
                            canvas = mSurface.lockCanvas(null);
                        } catch (Exception e) {
                            LogUtils.d(TAG, e.toString());
                        }
                        if (canvas != null && bmp != null) {
                            // Clears the previous frame so only the new rounded screenshot
                            // remains.
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            Paint paint = new Paint();
                            RectF currentRect = new RectF(finalRect);
                            paint.setAntiAlias(true);
                            canvas.drawARGB(0, 0, 0, 0);
                            // The fill color is covered by the bitmap drawn next; only the shape
                            // of this fill matters.
                            paint.setColor(0xFF424242);
                            float currentRadius;
                            // The radius scales with the target size from a base of 30 at a width
                            // of 540. On ROM 13 or later, a 1080-wide rect gives 1080/540*30 = 60.
                            // In portrait the height is used with an extra 1.3 factor, so 744 high
                            // gives 744/372*30*1.3 = 78, and 1116 high gives 117, which is clamped
                            // to 80. Below ROM 13 the same 60 is clamped to 46.
                            if (FtBuild.getRomVersion() >= 13) {
                                currentRadius = (currentRect.width() / mMinWidth)
                                        * mNotSupportFreeformRectLineCorner;
                                if (VivoDisplayHelper.get(mContext).isPortarit()) {
                                    currentRadius = (currentRect.height() / mMinHeight)
                                            * mNotSupportFreeformRectLineCorner * 1.3f;
                                    LogUtils.d(TAG, "drawSurface current corner:" + currentRadius);
                                    if (currentRadius > WINDOW_CORNER_FOR_PHONE) {
                                        currentRadius = WINDOW_CORNER_FOR_PHONE;
                                    }
                                } else {
                                    if (currentRadius > WINDOW_CORNER_FOR_PHONE) {
                                        currentRadius = WINDOW_CORNER_FOR_PHONE;
                                    }
                                }
                            } else {
                                currentRadius = (currentRect.width() / mMinWidth)
                                        * mNotSupportFreeformRectLineCorner;
                                if (currentRadius > WINDOW_CORNER_FOR_PAD) {
                                    currentRadius = WINDOW_CORNER_FOR_PAD;
                                }
                            }
                            // Scales the screenshot to the target's size so it fills the rounded
                            // rect drawn at the same origin.
                            Bitmap bitmap = Bitmap.createScaledBitmap(bmp,
                                    (int)currentRect.width(), (int)currentRect.height(), false);
                            // A positive cornerRadius from the caller takes priority; zero or a
                            // negative value falls back to currentRadius.
                            canvas.drawRoundRect(currentRect,
                                    cornerRadius > 0 ? cornerRadius : currentRadius,
                                    cornerRadius > 0 ? cornerRadius : currentRadius, paint);
                            // SRC_IN keeps bitmap pixels only where the gray rounded shape has
                            // alpha, so the corners outside it stay transparent.
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                            canvas.drawBitmap(bitmap, finalRect.left, finalRect.top, paint);
                        }
                        // Posts even if drawing was skipped. If lockCanvas failed, canvas is null
                        // here and nothing is posted.
                        if (mSurface != null) {
                            if (canvas != null) {
                                mSurface.unlockCanvasAndPost(canvas);
                            }
                            SurfaceControl.Transaction transaction = null;
                            try {
                                transaction = new SurfaceControl.Transaction();
                                if (mSurfaceControl != null) {
                                    // Makes the overlay fully opaque and visible; the later fade
                                    // starts from this alpha.
                                    transaction.setAlpha(mSurfaceControl, 1.0f);
                                    transaction.setVisibility(mSurfaceControl, true);
                                }
                                transaction.apply();
                            } catch (Exception e) {
                                LogUtils.e(TAG, "show app screenshot : " + e);
                            } finally {
                                if (null != transaction) {
                                    transaction.close();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void startAlphaAnimation(long duration, long animDelay) {
        // Ignores the call while a fade is running or when no overlay exists, so a second animator
        // never runs over the same surface.
        if ((mAppSurfaceAlphaAnim != null && mAppSurfaceAlphaAnim.isRunning())
                || mSurfaceControl == null || mSurface == null) {
            LogUtils.d(TAG, "startAlphaAnimation: mAppSurfaceAlphaAnim = " + mAppSurfaceAlphaAnim
                    + ", mSurfaceControl = " + mSurfaceControl + ", mSurface = " + mSurface);
            return;
        }
        mAppSurfaceAlphaAnim = ValueAnimator.ofFloat(1.0f, 0.0f);
        mAppSurfaceAlphaAnim.setDuration(duration);
        mAppSurfaceAlphaAnim.setInterpolator(Interpolators.LINEAR);
        mAppSurfaceAlphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Alpha is 1 minus the elapsed fraction; with LINEAR interpolation, a quarter of
                // the way through gives alpha 0.75.
                float alpha = animation.getAnimatedFraction();
                SurfaceControl.Transaction transaction = null;
                try {
                    transaction = new SurfaceControl.Transaction();
                    // If release has already nulled the control, an empty transaction is applied
                    // instead.
                    if (mSurfaceControl != null) {
                        transaction.setAlpha(mSurfaceControl, 1.0f - alpha);
                        transaction.setVisibility(mSurfaceControl, true);
                    }
                    transaction.apply();
                } catch (Exception e) {
                    LogUtils.e(TAG, "runAppSurfaceDisapperAnim : " + e);
                } finally {
                    if (null != transaction) {
                        transaction.close();
                    }
                }
            }
        });
        mAppSurfaceAlphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel and end both free the overlay. release tolerates the second call because
                // it nulls each field it frees.
                mAppSurfaceAlphaAnim = null;
                release();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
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
        // The delay holds off the first update, so until then the overlay stays at the full alpha
        // set by showTempBitmap.
        mAppSurfaceAlphaAnim.setStartDelay(animDelay);
        mAppSurfaceAlphaAnim.start();
    }
}
