/*
 * Shows a full-size blurred backdrop in this ImageView. Each show takes one of two paths. When the
 * helper reports wallpaper-only blur, the wallpaper drawable is shown untinted, rotated 90 degrees
 * outside portrait. Otherwise a quarter-scale launcher snapshot is taken on the UI thread and
 * handed to a boost thread, which draws it over the cached wallpaper, blurs the result into mBlur,
 * and posts back to set the image and fade in. mHidden is read by those posted callbacks, so a
 * dismiss that lands mid-blur keeps a late result from appearing.
 */
package com.android.quickstep.views;

import com.torviria.core.utils.VReflectionUtils;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.Constants;
import com.android.quickstep.QuickStepDebugConfig;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.gesture.selrilio.BlurParamProvider;
import com.android.quickstep.vivo.recents.utils.BlurManager;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.utils.BlurThreadHelper;
import com.android.quickstep.utils.TraceUtils;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.android.quickstep.recents.blur.IVivoBlurView;

@SuppressLint("AppCompatCustomView")
public class VivoStaticBlurView extends ImageView implements IVivoBlurView {
    private static final String TAG = "VivoStaticBlurView";
    /**
     * Handed from the UI thread to the blur thread under this view's monitor, then recycled and
     * nulled once blurInPortrait has drawn it.
     */
    private Bitmap mLauncherSnapshot;
    /**
     * Latest blur result, written on the blur thread and applied on the UI thread; dismiss clears
     * it.
     */
    private Bitmap mBlur;
    /**
     * Set true by dismiss before the fade-out starts and false by both show paths; delayed and
     * posted callbacks check it so that stale work is dropped.
     */
    private boolean mHidden;
    /**
     * Last orientation seen; onConfigurationChanged compares against it to re-blur only on a real
     * rotation.
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Set in the constructor and re-read on every showBlur, where the color filter is refreshed if
     * it changed.
     */
    private boolean mUseWallpaperBlur;
    /**
     * Downscale factor for the blur pipeline: a 1080 px wide launcher is snapshotted at 1/4, about
     * 270 px, and the wallpaper cache is fetched with the same ratio.
     */
    private static final float SCALE_RATIO = 4.0f;
    public static final int FOREGROUND_COLOR = BlurParamProvider.INSTANCE.getStaticBlurForegroundColor();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.i(TAG, "onConfigurationChanged");
        // Prefers the Launcher's configuration over this view's resources; see getOrientation.
        int orientation = getOrientation();
        if (mOrientation != orientation) {
            mOrientation = orientation;
            // A hidden view is not re-blurred here, since the next show builds a fresh blur. The
            // runnable rechecks mHidden because a dismiss may arrive within the 450 ms delay.
            if (getVisibility() == VISIBLE) {
                // Re-show the blur after a short delay once the orientation has changed.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mHidden) {
                            showBlur(false);
                        }
                    }
                }, 450);
            }
        }
    }

    /**
     * Returns the orientation from the Launcher instance's configuration when both exist, else
     * from this view's context resources.
     */
    private int getOrientation() {
        if (Launcher.getInstance() != null) {
            Configuration configuration = Launcher.getInstance().getConfiguration2();
            if (configuration != null) {
                LogUtils.d(TAG, "orientation: " + configuration.orientation);
                return configuration.orientation;
            }
        }
        int orientation = getContext().getResources().getConfiguration().orientation;
        LogUtils.d(TAG, "orientation2: " + orientation);
        return orientation;
    }


    public VivoStaticBlurView(Context context) {
        this(context, null);
    }

    /**
     * Class constructor taking a context and an attribute set.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public VivoStaticBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once so the initial color filter matches the mode.
        mUseWallpaperBlur = VivoLauncherHelper.INSTANCE.get(context).useWallpaperOnlyBlur();
        checkAndSetColorFilter();
        // FIT_XY stretches the blurred bitmap to fill the view whatever its aspect.
        setScaleType(ScaleType.FIT_XY);
    }

    /**
     * SRC_ATOP paints FOREGROUND_COLOR over the image's pixels and keeps their alpha.
     * Wallpaper-only mode clears the filter so the wallpaper shows untinted.
     */
    private void checkAndSetColorFilter() {
        if (!mUseWallpaperBlur) {
            setColorFilter(new PorterDuffColorFilter(FOREGROUND_COLOR, PorterDuff.Mode.SRC_ATOP));
        } else {
            setColorFilter(null);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isHidden() {
        // Also reports hidden during a dismiss fade-out, because mHidden is set before visibility
        // becomes GONE.
        return mHidden || getVisibility() != VISIBLE;
    }

    @Override
    public void dismiss(boolean animate, final Runnable endAction) {
        // When already GONE, endAction is not run.
        if (getVisibility() == GONE) {
            return;
        }
        LogUtils.d(TAG, "dismiss animate:" + animate + ",caller:" + Debug.getCallers(6));
        // Set before the fade so a pending showInternal callback returns without setting its
        // image.
        mHidden = true;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                // Drops the bitmap references; the next show rebuilds the blur from scratch.
                setImageBitmap(null);
                mBlur = null;
                if (endAction != null) {
                    endAction.run();
                }
            }
        };
        if (animate) {
            // After 150 ms the view is GONE with alpha left at 0; the show paths reset alpha.
            animate().setDuration(150).alpha(0).withEndAction(runnable);
        } else {
            runnable.run();
        }
    }

    @Override
    public void show(boolean animate) {
        if (QuickStepDebugConfig.DEBUG_BLUR_VIEW) {
            LogUtils.d(TAG, "show: animate=" + animate + " visibility=" + getVisibility());
        }
        // A second show while visible is ignored, so an animation already running is not
        // restarted. A show during a dismiss fade-out cancels that fade and shows again.
        if (getVisibility() == VISIBLE && !mHidden) {
            return;
        }
        // Cancels an in-flight dismiss fade so its end action cannot hide the view again after
        // this show.
        animate().cancel();
        if (!QuickStepDebugConfig.DEBUG_BLUR_VIEW) {
            LogUtils.i(TAG, "show: animate=" + animate);
        }
        showBlur(animate);
    }

    private void showBlur(boolean animate) {
        if (!Constants.SUPPORT_BLUR) {
            return;
        }
        // Re-read on each show, so a change in the wallpaper-only setting takes effect here, with
        // the color filter refreshed only when the mode actually flips.
        boolean wallpaperBlur = VivoLauncherHelper.INSTANCE.get(getContext()).useWallpaperOnlyBlur();
        if (mUseWallpaperBlur != wallpaperBlur) {
            mUseWallpaperBlur = wallpaperBlur;
            checkAndSetColorFilter();
        }
        if (mUseWallpaperBlur) {
            showUncheckedOnlyWallpaper(animate);
        } else {
            showUnChecked(animate);
        }

    }

    /**
     * The view becomes visible at once; when animating it stays transparent until the blur
     * arrives. Alpha goes to 1 only once the blurred bitmap is applied.
     */
    private void showUnChecked(final boolean animate) {
        mHidden = false;
        mOrientation = getOrientation();
        setVisibility(VISIBLE);
        if (animate) {
            setAlpha(0);
        }

        // The snapshot is taken on the UI thread in a later message; the blur itself then runs off
        // that thread.
        post(new Runnable() {
            @Override
            public void run() {
                showInternal(animate);
            }
        });

    }

    private void showUncheckedOnlyWallpaper(final boolean animate) {
        mHidden = false;
        mOrientation = getOrientation();
        setVisibility(VISIBLE);
        // Alpha is reset to 0 in both branches, then either animated to 1 over 200 ms or set to 1
        // immediately.
        setAlpha(0);
        if (animate) {
            animate().setDuration(200).alpha(1).start();
            LogUtils.i(TAG, " showUncheckedOnlyWallpaper animate start");
        } else {
            setAlpha(1f);
        }
        // Outside portrait only a BitmapDrawable is rotated; any other drawable type leaves the
        // current image unchanged.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setImageDrawable(LauncherWallpaperManager.getInstance().getWallpaperDrawable());
        } else {
            Drawable drawable = LauncherWallpaperManager.getInstance().getWallpaperDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                // Rotating by 90 swaps the dimensions, e.g. a 1080x2400 bitmap becomes 2400x1080.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                setImageBitmap(bitmap);
            }
        }

    }

    private void showInternal(final boolean animate) {
        Bitmap snapshot = null;
        if (needLauncherSnapshot()) {
            if (QuickStepDebugConfig.DEBUG_BLUR_VIEW) {
                LogUtils.d(TAG, "showInternal: getLauncherSnapshot start.");
            }
            // 1 / SCALE_RATIO is 0.25, so the snapshot is a quarter of full size.
            snapshot = VivoLauncherHelper.INSTANCE.get(getContext()).getLauncherSnapshot(1 / SCALE_RATIO);
            LogUtils.i(TAG, "showInternal: snapshot=" + snapshot);
        }
        final Bitmap launcherSnapshot = snapshot;
        TraceUtils.asyncBegin(TraceUtils.TraceTag.BLUR_BACKGROUND);
        BlurThreadHelper.executeBoost(new Runnable() {
            @Override
            public void run() {
                // Holding the view's monitor keeps two overlapping blurs from sharing
                // mLauncherSnapshot; each run stores its snapshot and blur() consumes it.
                synchronized (VivoStaticBlurView.this) {
                    mLauncherSnapshot = launcherSnapshot;
                    blur();
                }
                TraceUtils.asyncEnd(TraceUtils.TraceTag.BLUR_BACKGROUND);
                // The result is applied on the UI thread; the mHidden check skips it if a dismiss
                // came in while blurring.
                post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.i(TAG, "showInternal: mHidden=" + mHidden +
                                "animate :" + animate);
                        if (mHidden) {
                            return;
                        }
                        if (animate) {
                            animate().setDuration(200).alpha(1).start();
                        } else {
                            setAlpha(1f);
                        }
                        // mBlur can be null or a previous result when blurInPortrait returned
                        // early.
                        setImageBitmap(mBlur);
                    }
                });
            }
        });
    }

    /**
     * Always true, so blur() always takes the blurInPortrait path.
     */
    private boolean needLauncherSnapshot() {
        return true;
    }

    private void blur() {
        if (needLauncherSnapshot()) {
            blurInPortrait();
        } else {
            blurInLandscape();
        }
    }

    private void blurInLandscape() {
        if (QuickStepDebugConfig.DEBUG_BLUR_VIEW) {
            LogUtils.i(TAG, "blur BEGIN");
        }
        Bitmap wallpaper = BlurManager.getLauncherBlur(
                getContext(), getWidth(), getHeight());
        LogUtils.i(TAG, "blur END: wallpaper=" + wallpaper);
        mBlur = wallpaper;
    }

    private void blurInPortrait() {
        if (QuickStepDebugConfig.DEBUG_BLUR_VIEW) {
            LogUtils.i(TAG, "blur BEGIN");
        }
        final long time = SystemClock.elapsedRealtime();
        VivoLauncherHelper helper = VivoLauncherHelper.INSTANCE.get(getContext());
        BaseActivity activity = BaseActivity.fromContext(getContext());
        // The cast requires the context to resolve to a BaseDraggingActivity.
        DeviceProfile dp = ((BaseDraggingActivity) activity).getDeviceProfile();

        // Returning early leaves mBlur at its previous value and does not recycle
        // mLauncherSnapshot.
        if (dp.widthPx == 0 || dp.heightPx == 0) {
            return;
        }

        boolean isPortrait;
        // Orientation is taken from measured size here, and a square view counts as portrait.
        if (getMeasuredWidth() <= getMeasuredHeight()) {
            isPortrait = true;
        } else {
            isPortrait = false;
        }

        int width = dp.widthPx;
        int height = dp.heightPx;
        // With a 1080x2400 profile, a portrait view gives 1080x2400 and a landscape view gives
        // 2400x1080.
        int wallpaperWidth = isPortrait ? Math.min(width, height) : Math.max(width, height);
        int wallpaperHeight = isPortrait ? Math.max(dp.widthPx, dp.heightPx) : Math.min(dp.widthPx, dp.heightPx);

        Bitmap wallpaper = helper.getWallpaperBitmapCache(wallpaperWidth, wallpaperHeight,SCALE_RATIO);
        Bitmap bitmap;
        if (wallpaper != null) {
            bitmap = RecentsUtils.resizeBitmapByCenterCrop(wallpaper,
                    wallpaperWidth, wallpaperHeight);
        } else {
            // With no cached wallpaper, a blank ARGB_8888 bitmap stands in, so the snapshot is
            // still drawn and blurred.
            bitmap = RecentsUtils.resizeBitmapByCenterCrop(
                    Bitmap.createBitmap(wallpaperWidth, wallpaperHeight, Bitmap.Config.ARGB_8888),
                    wallpaperWidth, wallpaperHeight);
        }
        // Canvas needs a mutable bitmap, and F16 is converted to ARGB_8888. If the copy throws,
        // the original bitmap is kept.
        if(!bitmap.isMutable()|| bitmap.getConfig() == Bitmap.Config.RGBA_F16){
            LogUtils.w(TAG, "wallpaper isMutable: "+bitmap.isMutable()+", config: "+bitmap.getConfig());
            try {
               bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }catch(Exception e){
               LogUtils.e(TAG, "wallpaper copy exception: "+e);
            }
        }

        Canvas canvas = new Canvas(bitmap);
        // Canvas night mode is set to 0 through reflection before drawing.
        VReflectionUtils.setCanvasNightMode(canvas, 0);

        final Paint paint = new Paint();

        if (mLauncherSnapshot != null) {
            // ratio maps snapshot pixels to canvas pixels. With a 270 px canvas, a 270 px snapshot
            // and launcher scale 0.9: ratio is 1, and dx = (1080/4 − 243) / 2 × 1 = 13.5.
            float ratio = (float) canvas.getWidth() / mLauncherSnapshot.getWidth();
            final float scale = helper.getLauncherScale();
            // Center the scaled launcher snapshot on the wallpaper.
            float dx = (wallpaperWidth / SCALE_RATIO - mLauncherSnapshot.getWidth() * scale) / 2 * ratio;
            float dy = (wallpaperHeight / SCALE_RATIO - mLauncherSnapshot.getHeight() * scale) / 2 * ratio;
            Matrix matrix = new Matrix();
            matrix.setScale(ratio * scale, ratio * scale);
            matrix.postTranslate(dx, dy);
            canvas.drawBitmap(mLauncherSnapshot, matrix, paint);
        }
        // Converts the canvas to quarter scale of wallpaperWidth. A 270 px canvas against 1080
        // gives 0.25 / 0.25 = 1, while a full 1080 px canvas gives 0.25. The blur radius passed is
        // 18.
        final float scale = 1/SCALE_RATIO / ((float) canvas.getWidth() / wallpaperWidth);
        Bitmap blurred = BlurManager.getInstance(getContext()).doBlur(bitmap, scale, 18);

        LogUtils.i(TAG, "blur END," + bitmap + ",time: " + (SystemClock.elapsedRealtime() - time));
        mBlur = blurred;
        // The snapshot is consumed once drawn, so it is recycled and cleared here.
        if (mLauncherSnapshot != null) {
            mLauncherSnapshot.recycle();
            mLauncherSnapshot = null;
        }
        // The composite is recycled after doBlur has used it; mBlur keeps the returned bitmap.
        bitmap.recycle();
    }
}
